/*
 * Drives the light's blinking on a background thread: it sleeps for a level-based interval, then
 * posts a progress update that the UI thread turns into a call on the activity. Stopping sets
 * fine, and the update after the last sleep switches the light off.
 */
package the.flashlight.plus;

import android.app.Activity;
import android.os.AsyncTask;

public class StrobeTask extends AsyncTask<Void, Void, Void> {

	SuperTorciaActivity caller = null;

	Activity activity = null;

	volatile boolean fine = false;

	boolean primoRun = true;

	volatile int durata = 0;

	public StrobeTask(SuperTorciaActivity caller, Activity activity) {
		super();
		this.caller = caller;
		this.activity = activity;
	}

	public void chiudi() {
		fine = true;
	}

	public void apri() {
		fine = false;
	}

	/**
	 * Level 1 gives 1000 ms between toggles and level 9 gives 200 ms; level 0 means steady light.
	 */
	public void setLevel(int level) {
		if (level == 0) {
			durata = 0;
		} else {
			durata = (11 - level) * 100;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (!fine) {
			if (durata == 0) {
				if (!primoRun) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				} else {
					primoRun = false;
				}
			} else {
				try {
					Thread.sleep(durata);
				} catch (InterruptedException e) {
				}
			}
			publishProgress();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		if (fine) {
			caller.turnLightOff();
		} else {
			if (durata == 0) {
				caller.turnLightOn();
			} else {
				caller.toggleLight();
			}
		}
	}
}
