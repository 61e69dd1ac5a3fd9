package billing;

import com.game.GameCanvas;

/**
 * STAND-IN for the phone operator's billing service, which can't be had here. It answers unpaid,
 * so no battle starts; only a test's own call to setPaid(true) makes it answer paid.
 */
public final class Wallet {
	private static boolean paid = false;

	/**
	 * Asks billing whether the player may play; the stand-in answers what setPaid last set.
	 */
	public static boolean canPlay(GameCanvas canvas) {
		return paid;
	}

	/**
	 * For tests only.
	 */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
