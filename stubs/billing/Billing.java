package billing;

/**
 * Stand-in for the payment service: every payment answers unpaid. Only the tests replace the
 * instance.
 */
public class Billing {
	static Billing instance = new Billing();

	public static Billing getInstance() {
		return instance;
	}

	/**
	 * True when the order was paid.
	 */
	public boolean pay(String ordernumber, String price) {
		return false;
	}
}
