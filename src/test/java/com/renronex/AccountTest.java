/*
 * Robolectric tests of the account screen, reached through settings. They cover the shown user
 * data, the dialogs that edit e-mail, password and alias, the credit purchase screen with its
 * price list and card checks, and the invoice list that a refused purchase fills. Each test signs
 * in with a paid account from Accounts. The account and buy helpers wait for the service list and
 * the price list before tapping anything, because those screens depend on them. Server refusals
 * arrive as alerts, which ok closes.
 */
package com.renronex;

import static com.renronex.SettingsTest.awaitAlert;
import static com.renronex.SettingsTest.next;
import static com.renronex.SettingsTest.ok;
import static com.renronex.SettingsTest.options;
import static com.renronex.SettingsTest.row;
import static com.renronex.SettingsTest.settings;
import static com.renronex.SettingsTest.tap;
import static com.renronex.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Accounts;

/** Account view and edits, buying credit and the invoices, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	/** Signs in (a paid account of test code), opens settings and the account screen. */
	accountMenu account(Accounts.Account a) throws Exception {
		configMenu cfg = settings(options(installPackages(a).get()));
		// The account screen needs the payment and account-edit addresses from the service list,
		// so this wait keeps the tap below from running before they are loaded.
		await("service list", () -> renronexMain.skycare.paymentAddress.length() > 0 && renronexMain.skycare.accountEdit.length() > 0);
		tap(cfg, R.id.cfg_listview, 1);
		return next(cfg, accountMenu.class);
	}

	/**
	 * Overload for a plain dialog; the one below takes the purchase screen, since Dialog and an
	 * activity share no type declaring findViewById.
	 */
	static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	static void type(creditBuy b, int id, String s) {
		((EditText) b.findViewById(id)).setText(s);
	}

	creditBuy buy(accountMenu acc) {
		tap(acc, R.id.acc_listview, 0);
		creditBuy b = next(acc, creditBuy.class);
		// The package button stays empty until the price list arrives, so its text signals that
		// the purchase fields are ready.
		await("price list", () -> ((Button) b.findViewById(R.id.package_title)).getText().length() > 0);
		return b;
	}

	@Test
	public void accountShowsAndEditsTheUserData() throws Exception {
		Accounts.Account a = paidAccount("edits@example.com");
		String oldPassword = a.password;
		accountMenu acc = account(a);
		// Row 0 shows the validity as dd/MM/yyyy after a label, row 2 the e-mail, and rows 4 and 5
		// the alias and phone; tapping row 1 opens invoices and row 3 the password dialog.
		assertEquals(acc.getString(R.string.account_date) + " 31/12/2099", text(row(acc, R.id.acc_listview, 0), R.id.my_name));
		assertEquals("edits@example.com", text(row(acc, R.id.acc_listview, 2), R.id.my_name));
		assertEquals(a.alias, text(row(acc, R.id.acc_listview, 4), R.id.my_name));
		assertEquals(a.phone, text(row(acc, R.id.acc_listview, 5), R.id.my_name));

		// e-mail: checked locally, a taken one refused by the server with its message
		tap(acc, R.id.acc_listview, 2);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.mail, "not-an-address");
		// A malformed address disables save locally, before any server call.
		assertFalse(d.findViewById(R.id.mail_save).isEnabled());
		type(d, R.id.mail, "Piloto@Example.com");
		d.findViewById(R.id.mail_save).performClick();
		// The server refuses an address that is already taken; the dialog stays open so the user
		// can try again.
		ok(awaitAlert(acc.getString(R.string.logon_mail_error)));
		assertTrue(d.isShowing());
		type(d, R.id.mail, "Edited@Example.com");
		d.findViewById(R.id.mail_save).performClick();
		await("e-mail saved", () -> !d.isShowing());
		// The saved address is stored lower-cased, both in the app config and in the account held
		// by Accounts.
		assertEquals("edited@example.com", renronexMain.config.UserMail);
		assertEquals("edited@example.com", a.mail);

		// password: the old one must match, the new one twice
		tap(acc, R.id.acc_listview, 3);
		Dialog p = ShadowDialog.getLatestDialog();
		type(p, R.id.pword_old, "wrong1");
		type(p, R.id.pword_new1, "NewPass7");
		type(p, R.id.pword_new2, "newpass7");
		// With a wrong old password save stays disabled, even though the two new entries differ
		// only by case.
		assertFalse(p.findViewById(R.id.pword_save).isEnabled());
		// Once the old password matches, save works, so the two new entries are compared without
		// case and, as the asserts show, stored lower-cased.
		type(p, R.id.pword_old, oldPassword);
		p.findViewById(R.id.pword_save).performClick();
		await("password saved", () -> !p.isShowing());
		assertEquals("newpass7", renronexMain.config.UserpWord);
		assertEquals("newpass7", a.password);

		// alias: a taken one refused by the server
		tap(acc, R.id.acc_listview, 4);
		Dialog n = ShadowDialog.getLatestDialog();
		type(n, R.id.nickname, "piloto");
		n.findViewById(R.id.nick_save).performClick();
		ok(awaitAlert(acc.getString(R.string.logon_alias_error)));
		type(n, R.id.nickname, "Ace_7");
		n.findViewById(R.id.nick_save).performClick();
		await("alias saved", () -> !n.isShowing());
		// Aliases are stored and shown upper-cased.
		assertEquals("ACE_7", a.alias);
		assertEquals("ACE_7", text(row(acc, R.id.acc_listview, 4), R.id.my_name));

		// the share-position switch goes out with the positions
		ToggleButton share = (ToggleButton) row(acc, R.id.acc_listview, 6).findViewById(R.id.my_toggle);
		assertTrue(share.isChecked());
		// The switch state goes out in the traffic request query as save=1 or save=0.
		assertTrue(renronexMain.config.WebData(renronexMain.skycare.trafficAddress, "").contains("&save=1&"));
		share.setChecked(false);
		assertTrue(renronexMain.config.WebData(renronexMain.skycare.trafficAddress, "").contains("&save=0&"));
	}

	@Test
	public void buyingCreditIsRefusedAndTheValidityStays() throws Exception {
		Accounts.Account a = paidAccount("buyer@example.com");
		creditBuy b = buy(account(a));
		// The promotion image must already be loaded when the purchase screen is ready.
		assertNotNull(((ImageView) b.findViewById(R.id.promo_view)).getDrawable());
		// the server's price list; the last is picked first
		assertEquals("YEARLY - BRL 179.00", ((Button) b.findViewById(R.id.package_title)).getText().toString());
		b.findViewById(R.id.package_title).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter prices = list.getListView().getAdapter();
		assertEquals(3, prices.getCount());
		View first = prices.getView(0, null, list.getListView());
		assertEquals("Monthly", text(first, R.id.credit_text));
		assertEquals("BRL 19.90", text(first, R.id.credit_value));
		// Picking row 0 of the three-entry list replaces the yearly default with the monthly
		// package.
		shadowOf(list).clickOnItem(0);
		assertEquals("MONTHLY - BRL 19.90", ((Button) b.findViewById(R.id.package_title)).getText().toString());

		// card: the brand shows from the number; send once every field is good
		String[] card = { "4111", "1111", "1111", "1111" };
		int[] blocks = { R.id.credit_block1, R.id.credit_block2, R.id.credit_block3, R.id.credit_block4 };
		for (int i = 0; i < 4; i++)
			type(b, blocks[i], card[i]);
		ImageView flag = (ImageView) b.findViewById(R.id.credit_flag);
		// The brand icon is chosen from the typed digits alone, before any other field is filled.
		assertEquals(R.drawable.flag_visa, shadowOf(flag.getDrawable()).getCreatedFromResId());
		type(b, R.id.credit_cvv, "123");
		type(b, R.id.credit_valid, "1230");
		type(b, R.id.credit_zip, "01310100");
		// Send stays disabled while the holder name is empty, even with number, CVV, expiry and
		// zip all valid.
		assertFalse(b.findViewById(R.id.send_btn).isEnabled());
		type(b, R.id.credit_name, "Joao da Silva");
		assertTrue(b.findViewById(R.id.send_btn).isEnabled());
		b.findViewById(R.id.send_btn).performClick();
		// The purchase is refused with the network-failure alert; the screen stays open and the
		// validity is unchanged in both config and account.
		ok(awaitAlert(b.getString(R.string.net_fail)));
		assertFalse(b.isFinishing());
		assertEquals("20991231", renronexMain.config.UserValidate);
		assertEquals("2099-12-31", a.valid);

		// bank slip: the card fields go off and empty, the name stays
		((RadioButton) b.findViewById(R.id.radioButton1)).setChecked(true);
		assertFalse(b.findViewById(R.id.credit_block1).isEnabled());
		assertEquals("", ((EditText) b.findViewById(R.id.credit_block1)).getText().toString());
		assertNull(((BitmapDrawable) flag.getDrawable()).getBitmap());
		assertEquals("JOAO DA SILVA", ((EditText) b.findViewById(R.id.credit_name)).getText().toString());
		assertTrue(b.findViewById(R.id.send_btn).isEnabled());
	}

	@Test
	public void invoicesListTheRefusedPaymentsUnpaid() throws Exception {
		accountMenu acc = account(paidAccount("invoices@example.com"));
		tap(acc, R.id.acc_listview, 1);
		invoiceList none = next(acc, invoiceList.class);
		// With no invoices yet, the list shows the no-payment alert and finishes at once.
		ok(awaitAlert(none.getString(R.string.payment_none)));
		assertTrue(none.isFinishing());

		// A refused bank-slip purchase of the default yearly package creates the one invoice
		// checked below.
		creditBuy b = buy(acc);
		((RadioButton) b.findViewById(R.id.radioButton1)).setChecked(true);
		type(b, R.id.credit_name, "Maria Souza");
		b.findViewById(R.id.send_btn).performClick();
		ok(awaitAlert(b.getString(R.string.net_fail)));

		tap(acc, R.id.acc_listview, 1);
		invoiceList inv = next(acc, invoiceList.class);
		ListView lv = (ListView) inv.findViewById(R.id.invoice_listview);
		await("invoices", () -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View r = lv.getAdapter().getView(0, null, lv);
		// The invoice is dated today and shows package, currency, value and method; the unpaid
		// status is drawn in red, argb 255, 255, 64, 64.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(r, R.id.invoice_date));
		assertEquals("YEARLY", text(r, R.id.invoice_item));
		assertEquals("BRL", text(r, R.id.invoice_currency));
		assertEquals("179.00", text(r, R.id.invoice_value));
		assertEquals("BANK SLIP", text(r, R.id.invoice_comments));
		assertEquals("NOT PAID", text(r, R.id.invoice_status));
		assertEquals(Color.argb(0xFF, 0xFF, 0x40, 0x40), ((TextView) r.findViewById(R.id.invoice_status)).getCurrentTextColor());
	}

	@Test
	public void cardNumbersAreCheckedAndTheirBrandsFound() {
		startApp();
		genericFuncs f = renronexMain.funcs;
		Object[][] cards = {
				// brands: 1 Visa (13 or 16), 2 Mastercard 55 (16), 3 Amex 34/37 (15), 4 Diners 36/38/300/301/305 (14), 99 other (16)
				{ "4111111111111111", 1 }, { "4222222222222", 1 }, { "5555555555554444", 2 }, { "378282246310005", 3 },
				{ "371449635398431", 3 }, { "30569309025904", 4 }, { "38520000023237", 4 }, { "36000000000008", 4 },
				{ "6011111111111117", 99 }, { "1234567890123452", 99 },
				// a failed Luhn check, a brand with the wrong length, too short, too long, not digits
				{ "4111111111111112", 0 }, { "411111111111116", 0 }, { "555555555555442", 0 }, { "3782822463100003", 0 },
				{ "60111111111110", 0 }, { "411111111111", 0 }, { "41111111111111111", 0 }, { "4111 11111111111", 0 }, { "", 0 } };
		// creditCardCheck returns the brand code, or 0 when the Luhn sum, the length for the brand
		// or the characters fail; each card string labels its own failure.
		for (Object[] c : cards)
			assertEquals((String) c[0], (int) (Integer) c[1], f.creditCardCheck((String) c[0]));
		// the other card fields: CVV 3 digits, expiry 4, zip any digits
		assertTrue(f.isNumber("123", 3));
		assertFalse(f.isNumber("12", 3));
		assertFalse(f.isNumber("12a", 3));
		assertTrue(f.isNumber("0125", 4));
		assertTrue(f.isNumber("01310100"));
		assertFalse(f.isNumber(""));
	}
}
