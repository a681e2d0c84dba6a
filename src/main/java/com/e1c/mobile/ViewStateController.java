/*
 * Holds state flags for the host view. On update, once started, it refreshes the host when it is
 * idle, visible, not suspended and not pending. Otherwise it restarts the host's animator if that
 * animator is active.
 */
package com.e1c.mobile;

public final class ViewStateController {

	public final ActionBarHost host;
	
	public boolean busy;
	public boolean started;
	public boolean pending;
	public boolean visible = true;
	public boolean suspended;

	public void update() {
		if (started) {
			if (busy || suspended || pending || visible == false) {
				ViewAnimator animator = host.animator;
				if (animator.isActive()) {
					animator.restartRequested = true;
					animator.valueAnimator.start();
					animator.dirtyRect.setEmpty();
				}
			}
			else {
				// Removing the listener before adding it keeps a single registration.
				host.window.getDecorView().removeOnLayoutChangeListener(host.layoutChangeListener);
				host.window.getDecorView().addOnLayoutChangeListener(host.layoutChangeListener); // add listener again!
				host.refresh();
			}
		}
	}
	
	public ViewStateController(ActionBarHost mainWindow) {
		this.host = mainWindow;
	}
	
}
