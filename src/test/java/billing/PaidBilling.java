package billing;

/**
 * Tests only: a payment service that answers paid.
 */
public class PaidBilling extends Billing {
	public static void paid(boolean paid) {
		instance = paid ? new PaidBilling() : new Billing();
	}

	@Override
	public boolean pay(String ordernumber, String price) {
		return true;
	}
}
