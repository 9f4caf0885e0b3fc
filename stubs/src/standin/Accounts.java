package standin;

// Stand-in for the maker's sign-in service: login (app_login.php), new-account check
// (app_start.php), account creation (app_sms.php), forgotten password (app_forgot.php) and
// account edits (app_altera_cadastro.php). Accounts come from stubs/data/accounts.txt and live
// in memory. What the real service sends by SMS (a new password) is printed on the console.
// Validity dates come from the data (a new account gets the day before it was made); nothing
// here extends one.

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class Accounts {

	public static class Account {
		public String mail, password, code, alias, phone;
		/** Paid until, YYYY-MM-DD. */
		public String valid;
	}

	public static final List<Account> accounts = new ArrayList<Account>();
	private static final SecureRandom random = new SecureRandom();

	static void register() {
		// accounts.txt: mail;password;GPSCode;alias;phone;validity
		for (String[] f : StandIn.readData("accounts.txt")) {
			if (f.length < 6)
				continue;
			Account a = new Account();
			a.mail = f[0];
			a.password = f[1];
			a.code = f[2];
			a.alias = f[3];
			a.phone = f[4];
			a.valid = f[5];
			accounts.add(a);
		}
		StandIn.routes.put("app_login.php", Accounts::login);
		StandIn.routes.put("app_start.php", Accounts::check);
		StandIn.routes.put("app_sms.php", Accounts::create);
		StandIn.routes.put("app_forgot.php", Accounts::forgot);
		StandIn.routes.put("app_altera_cadastro.php", Accounts::edit);
	}

	public static synchronized Account byCode(String code) {
		for (Account a : accounts)
			if (a.code.equals(code))
				return a;
		return null;
	}

	public static synchronized Account byMail(String mail) {
		for (Account a : accounts)
			if (a.mail.equalsIgnoreCase(mail.trim()))
				return a;
		return null;
	}

	static synchronized Account byAlias(String alias) {
		for (Account a : accounts)
			if (a.alias.equalsIgnoreCase(alias.trim()))
				return a;
		return null;
	}

	// email, senha -> RENRONEX00<GPSCode>;<alias>;<phone>;<YYYY-MM-DD> or RENRONEX95
	static byte[] login(StandIn.Request r) {
		Account a = byMail(r.get("email"));
		// the app keeps the password lower-cased
		if (a == null || !a.password.equalsIgnoreCase(r.get("senha")))
			return StandIn.text("RENRONEX95");
		return StandIn.text("RENRONEX00" + a.code + ";" + a.alias + ";" + a.phone + ";" + a.valid);
	}

	// email, alias -> 00 free, 95 e-mail taken, 94 alias taken
	static byte[] check(StandIn.Request r) {
		if (byMail(r.get("email")) != null)
			return StandIn.text("RENRONEX95");
		if (byAlias(r.get("alias")) != null)
			return StandIn.text("RENRONEX94");
		return StandIn.text("RENRONEX00");
	}

	// email, alias, cellnumber -> 00 made, 95 e-mail taken, 94 alias taken, 92 bad number
	static byte[] create(StandIn.Request r) {
		synchronized (Accounts.class) {
			String mail = r.get("email").trim().toLowerCase(), alias = r.get("alias").trim().toUpperCase(), phone = r.get("cellnumber").trim();
			if (mail.length() == 0 || byMail(mail) != null)
				return StandIn.text("RENRONEX95");
			if (alias.length() == 0 || byAlias(alias) != null)
				return StandIn.text("RENRONEX94");
			if (!phone.matches("[1-9][0-9]{9,14}"))
				return StandIn.text("RENRONEX92");
			Account a = new Account();
			a.mail = mail;
			a.alias = alias;
			a.phone = phone;
			a.password = randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
			do {
				a.code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
			} while (byCode(a.code) != null);
			// no paid time
			a.valid = LocalDate.now().minusDays(1).toString();
			accounts.add(a);
			System.out.println("stand-in SMS to +" + phone + ": new account " + mail + " (" + alias + "), password " + a.password);
		}
		return StandIn.text("RENRONEX00");
	}

	// email -> 00 sent, 95 unknown
	static byte[] forgot(StandIn.Request r) {
		Account a = byMail(r.get("email"));
		if (a == null)
			return StandIn.text("RENRONEX95");
		System.out.println("stand-in SMS to +" + a.phone + ": password of " + a.mail + " is " + a.password);
		return StandIn.text("RENRONEX00");
	}

	// skynav, func (1 password, 2 alias, 4 e-mail), data -> exactly 00 / 91 / 94 / 93
	static byte[] edit(StandIn.Request r) {
		synchronized (Accounts.class) {
			Account a = byCode(r.get("skynav"));
			String data = r.get("data").trim();
			if (a == null || data.length() == 0)
				return StandIn.text("RENRONEX91");
			switch (r.get("func")) {
				case "1":
					a.password = data.toLowerCase();
					break;
				case "2":
					Account o = byAlias(data);
					if (o != null && o != a)
						return StandIn.text("RENRONEX94");
					a.alias = data.toUpperCase();
					break;
				case "4":
					o = byMail(data);
					if (o != null && o != a)
						return StandIn.text("RENRONEX93");
					a.mail = data.toLowerCase();
					break;
				default:
					return StandIn.text("RENRONEX91");
			}
		}
		return StandIn.text("RENRONEX00");
	}

	private static String randomText(String chars, int len) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < len; i++)
			s.append(chars.charAt(random.nextInt(chars.length())));
		return s.toString();
	}
}
