/*
 * Clears one ViewStateController flag on the owner, suspended for mode 0 and busy for any other
 * mode, then re-evaluates the view state.
 */
package com.e1c.mobile;

public final class FlagResetRunnable implements Runnable {

	public final int mode;
	public final ActionBarHost owner;
	
	public FlagResetRunnable(ActionBarHost window, int mode) {
		this.mode = mode;
		this.owner = window;
	}
	
	@Override
	public void run() {
		ViewStateController state = owner.viewState;
		switch (mode) {
		case 0:
			state.suspended = false;
			state.update();
			break;
		default:
			state.busy = false;
			state.update();
			break;
		}
	}
}
