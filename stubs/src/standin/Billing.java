package standin;

// Stand-in for the maker's billing service: price list, payment and invoices, answering unpaid (to be filled).
public class Billing {

	static void register() {}
}
