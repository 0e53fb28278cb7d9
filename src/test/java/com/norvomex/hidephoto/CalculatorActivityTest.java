/*
 * Robolectric tests of the calculator front screen: first-run passcode setup, opening the vault by
 * typing the passcode and pressing equals, and plain arithmetic. launch stores the passcode in the
 * default preferences under "password" before the activity is created, and press clicks buttons by
 * id and returns the display text.
 */
package com.norvomex.hidephoto;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

	static CalculatorActivity launch(String passcode) {
		// With null nothing is stored, so the calculator starts in its first-run state.
		if (passcode != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.edit().putString("password", passcode).commit();
		}
		return Robolectric.buildActivity(CalculatorActivity.class).setup().get();
	}

	static String press(Activity activity, int... keys) {
		for (int key : keys) {
			activity.findViewById(key).performClick();
		}
		TextView display = (TextView) activity.findViewById(R.id.tvDisplay);
		// Null when the screen has no tvDisplay, as for SetAppPasswordActivity.
		return display == null ? null : display.getText().toString();
	}

	@Test
	public void firstRunAsksForPasscodeThenEmail() {
		CalculatorActivity calculator = launch(null);
		ShadowActivity.IntentForResult request = shadowOf(calculator).getNextStartedActivityForResult();
		assertEquals(SetAppPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

		SetAppPasswordActivity setPassword = Robolectric.buildActivity(SetAppPasswordActivity.class, request.intent).setup().get();
		// 1234 is keyed twice, each time followed by OK; the stored value is checked afterwards.
		press(setPassword, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rlOk, R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rlOk);
		assertEquals(Activity.RESULT_OK, shadowOf(setPassword).getResultCode());
		assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(setPassword).getString("password", null));

		// Handing the setup result back to the waiting calculator moves the first run on to the
		// e-mail step.
		shadowOf(calculator).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setPassword).getResultIntent());
		Intent next = shadowOf(calculator).getNextStartedActivity();
		assertEquals(SetEmailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void passcodeThenEqualsOpensVault() {
		CalculatorActivity calculator = launch("2580");
		// With a passcode already stored, launching starts nothing.
		assertNull(shadowOf(calculator).getNextStartedActivity());
		press(calculator, R.id.btn2, R.id.btn5, R.id.btn8, R.id.btn0, R.id.btnEquals);
		assertEquals(MainActivity.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());

		// A long press on equals opens the reset screen instead of calculating.
		calculator.findViewById(R.id.btnEquals).performLongClick();
		assertEquals(ResetActivity.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void calculates() {
		CalculatorActivity calculator = launch("2580");
		// 12 + 3 gives 15; then 7 ÷ 0 gives Error.
		assertEquals("15", press(calculator, R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEquals));
		assertEquals("Error", press(calculator, R.id.btnClear, R.id.btn7, R.id.btnDivide, R.id.btn0, R.id.btnEquals));
		// "=" after Error keeps it, and a digit then starts a new number.
		assertEquals("Error", press(calculator, R.id.btnEquals));
		assertEquals("4", press(calculator, R.id.btn4));
		// Nothing has been started so far. Next, 1 − 3 × .5 evaluates as 1 − 1.5 = -0.5, and -0.5
		// ÷ 2 with the trailing − ignored at equals gives -0.25.
		assertNull(shadowOf(calculator).getNextStartedActivity());
		// × before −, a second operator replaces the first, a second dot is ignored.
		assertEquals("-0.5", press(calculator, R.id.btnClear, R.id.btn1, R.id.btnSubtract, R.id.btn3,
				R.id.btnAdd, R.id.btnMultiply, R.id.btnDot, R.id.btn5, R.id.btnDot, R.id.btnEquals));
		// A result goes on with an operator and is replaced by a digit.
		assertEquals("-0.25", press(calculator, R.id.btnDivide, R.id.btn2, R.id.btnSubtract, R.id.btnEquals));
		assertEquals("9", press(calculator, R.id.btn9));
		// 1 ÷ 3 is shown with ten decimal places.
		assertEquals("0.3333333333", CalculatorActivity.calculate("1÷3"));
	}
}
