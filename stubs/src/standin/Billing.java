package standin;

// Stand-in for the maker's billing service (app_payment.php): func=1 the price list from
// stubs/data/prices.txt, func=4 a payment (card or bank slip), func=5 the user's invoices.
// It answers unpaid: every payment is refused (RENRONEX01) and recorded as an unpaid invoice;
// nothing here makes an invoice paid or moves an account's validity date. No card data is kept.

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing {

	/** One unpaid invoice: date (yyyy-MM-dd), item, currency, value, comments (how it was to be paid). */
	private static class Invoice {
		String date, item, currency, value, comments;
	}

	/** Invoices by GPSCode (skynav), in memory. */
	private static final Map<String, List<Invoice>> invoices = new HashMap<String, List<Invoice>>();

	static void register() {
		StandIn.routes.put("app_payment.php", Billing::payment);
	}

	static byte[] payment(StandIn.Request r) {
		String code = r.get("skynav");
		if (Accounts.byCode(code) == null)
			return StandIn.text("RENRONEX01");
		switch (r.get("func")) {
			case "1":
				// name,value,currency records joined by ';'
				StringBuilder s = new StringBuilder("RENRONEX00");
				for (String[] f : StandIn.readData("prices.txt"))
					s.append(s.length() > 10 ? ";" : "").append(f[0]).append(',').append(f[1]).append(',').append(f[2]);
				return StandIn.text(s.toString());
			case "4":
				// type 0 card, 1 bank slip; only a listed item at its listed price is taken
				for (String[] f : StandIn.readData("prices.txt")) {
					if (f[0].equalsIgnoreCase(r.get("item")) && f[1].equals(r.get("val")) && f[2].equals(r.get("cur"))) {
						Invoice i = new Invoice();
						i.date = LocalDate.now().toString();
						i.item = f[0].toUpperCase();
						i.currency = f[2];
						i.value = f[1];
						i.comments = r.get("type").equals("1") ? "BANK SLIP" : "CARD";
						synchronized (invoices) {
							invoices.computeIfAbsent(code, k -> new ArrayList<Invoice>()).add(i);
						}
					}
				}
				// refused: the stand-in takes no payment
				return StandIn.text("RENRONEX01");
			case "5":
				// date,item,currency,value,comments,flag,status records, each ended by ';'; flag 2 = not paid
				s = new StringBuilder("RENRONEX00");
				synchronized (invoices) {
					for (Invoice i : invoices.getOrDefault(code, new ArrayList<Invoice>()))
						s.append(i.date).append(',').append(i.item).append(',').append(i.currency).append(',').append(i.value).append(',')
							.append(i.comments).append(",2,NOT PAID;");
				}
				return StandIn.text(s.toString());
			default:
				return StandIn.text("RENRONEX01");
		}
	}
}
