/*
 * A four-function calculator that also gates the vault. Key presses build the string input, which
 * onClick keeps well formed: one dot per number, no two operators in a row, no leading operator.
 * "=" first compares input with the saved "password" preference and only otherwise evaluates it
 * through calculate. First run chains SetAppPasswordActivity, then SetEmailActivity on RESULT_OK.
 */
package com.norvomex.hidephoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The launcher: a working calculator. The saved passcode followed by "=" opens the vault, and a
 * long press on "=" starts ResetActivity. On first run it asks for a passcode, then an email.
 */
public class CalculatorActivity extends AppCompatActivity implements View.OnClickListener {
	static final int REQUEST_PASSWORD = 1;
	/**
	 * The Unicode minus, times and divide signs, matching the key labels; onClick recognises keys
	 * by their text.
	 */
	static final String OPERATORS = "+−×÷";
	static final String ERROR = "Error";

	TextView display;
	String input = "";
	/**
	 * True right after "=" shows a result, so the next digit starts a new number while an operator
	 * continues from the result.
	 */
	boolean showingResult;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		display = (TextView) findViewById(R.id.tvDisplay);
		int[] buttons = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
				R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnDot, R.id.btnAdd,
				R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide, R.id.btnEquals, R.id.btnClear};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btnEquals).setOnLongClickListener(new ResetLongClickListener());
		// Repeats on every create until a passcode is stored, so backing out of setup brings it
		// back next time.
		if (!prefs.contains("password")) {
			startActivityForResult(new Intent(this, SetAppPasswordActivity.class), REQUEST_PASSWORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PASSWORD && resultCode == RESULT_OK) {
			startActivity(new Intent(this, SetEmailActivity.class));
		}
	}

	class ResetLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			startActivity(new Intent(CalculatorActivity.this, ResetActivity.class));
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		if (v.getId() == R.id.btnClear) {
			input = "";
		} else if (v.getId() == R.id.btnEquals) {
			// Checked before calculating: with a stored passcode 1234, typing 1234 then "=" opens
			// MainActivity instead of showing 1234. Empty input with no match leaves the display
			// empty.
			if (input.equals(prefs.getString("password", null))) {
				input = "";
				startActivity(new Intent(this, MainActivity.class));
			} else if (input.length() > 0) {
				input = calculate(input);
				showingResult = true;
				display.setText(input);
				return;
			}
		} else if (OPERATORS.contains(key)) {
			// After an error an operator only clears it; input is then empty, so nothing is
			// appended.
			if (input.equals(ERROR)) {
				input = "";
			}
			// A second operator replaces the first: 5+ then × gives 5×. An operator on empty input
			// is ignored, so an expression never starts with one.
			if (input.length() > 0 && OPERATORS.indexOf(input.charAt(input.length() - 1)) >= 0) {
				input = input.substring(0, input.length() - 1);
			}
			if (input.length() > 0) {
				input += key;
			}
		} else {
			if (showingResult) {
				input = "";
			}
			// number is the text after the last operator. A second dot in it is dropped, and a dot
			// that starts a number becomes "0.": 5+ then . gives 5+0.
			String number = input.substring(lastOperator(input) + 1);
			if (!key.equals(".") || !number.contains(".")) {
				input += key.equals(".") && number.length() == 0 ? "0." : key;
			}
		}
		showingResult = false;
		display.setText(input);
	}

	/**
	 * Returns -1 when there is no operator, so substring(lastOperator + 1) is then the whole
	 * input.
	 */
	static int lastOperator(String expression) {
		int last = -1;
		for (int i = 0; i < expression.length(); i++) {
			if (OPERATORS.indexOf(expression.charAt(i)) >= 0) {
				last = i;
			}
		}
		return last;
	}

	/**
	 * Works out an expression of numbers and + − × ÷, × and ÷ before + and −. Division by zero
	 * gives "Error", and "Error" stays.
	 */
	static String calculate(String expression) {
		if (expression.equals(ERROR)) {
			return ERROR;
		}
		// A trailing operator is dropped, so 5+ evaluates as 5.
		if (OPERATORS.indexOf(expression.charAt(expression.length() - 1)) >= 0) {
			expression = expression.substring(0, expression.length() - 1);
		}
		// Trace of 2+3×4: terms becomes [2], then [2,3]; the × then replaces 3 with 12, so terms
		// [2,12] sums to 14. A subtracted number is stored negated.
		ArrayList<BigDecimal> terms = new ArrayList<BigDecimal>();
		char operator = '+';
		int start = 0;
		// i runs one past the end so the last number is closed like the others.
		for (int i = 0; i <= expression.length(); i++) {
			if (i < expression.length() && OPERATORS.indexOf(expression.charAt(i)) < 0) {
				continue;
			}
			BigDecimal number = new BigDecimal(expression.substring(start, i));
			if (operator == '×' || operator == '÷') {
				BigDecimal previous = terms.remove(terms.size() - 1);
				if (operator == '÷' && number.signum() == 0) {
					return ERROR;
				}
				// Quotients keep 10 decimal places rounded half up, so 1÷3 gives 0.3333333333.
				number = operator == '×' ? previous.multiply(number)
						: previous.divide(number, 10, BigDecimal.ROUND_HALF_UP);
			} else if (operator == '−') {
				number = number.negate();
			}
			terms.add(number);
			if (i < expression.length()) {
				operator = expression.charAt(i);
			}
			start = i + 1;
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal term : terms) {
			sum = sum.add(term);
		}
		// stripTrailingZeros turns 2.50 into 2.5; toPlainString keeps 10 as "10" rather than the
		// 1E+1 that stripping produces.
		String result = sum.stripTrailingZeros().toPlainString();
		return result.equals("-0") ? "0" : result;
	}
}
