/*
 * Checks the form helpers under Robolectric. BaseForm keeps its parameters in insertion order.
 * Each FormValidator tip method returns the resource text for the first rule an input breaks and
 * null when the input passes. The expected tips are built from the same string resources with the
 * same format arguments, so the tests keep passing if the texts are reworded.
 */
package com.vallenix.android.common;

import static org.junit.Assert.*;

import android.content.Context;

import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.RegUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

	/**
	 * The Robolectric application resolves the app's string resources, so tip() yields the exact
	 * text the validator returns.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private String tip(int id, Object... args) {
		return context.getString(id, args);
	}

	@Test
	public void formKeepsParamsInOrder() {
		BaseForm form = new BaseForm();
		form.addParam("phone", "13800000000");
		form.addParam("count", 3);
		form.addParam("remember", true);
		// The expected string shows each param rendered as name=value in the order added, with 3
		// and true in their string forms.
		assertEquals("phone=13800000000|count=3|remember=true",
				form.listParams().get(0) + "|" + form.listParams().get(1) + "|" + form.listParams().get(2));
	}

	@Test
	public void mobileRules() {
		assertEquals(tip(R.string.tip_mobile_empty), FormValidator.getCheckMobileTip(context, ""));
		// Both a seven-digit number and an eleven-digit one starting with 2 get the invalid tip,
		// while 13800000000 passes.
		assertEquals(tip(R.string.tip_mobile_invalid), FormValidator.getCheckMobileTip(context, "1380000"));
		assertEquals(tip(R.string.tip_mobile_invalid), FormValidator.getCheckMobileTip(context, "23800000000"));
		assertNull(FormValidator.getCheckMobileTip(context, "13800000000"));
	}

	@Test
	public void passwordRulesRunInOrder() {
		assertEquals(tip(R.string.tip_password_empty), FormValidator.getCheckPasswordTip(context, ""));
		// The limits 6 and 32 are format arguments of the tips. "abc" has three characters, and
		// the next line builds a string of 33 a's, one over the limit.
		assertEquals(tip(R.string.tip_password_too_short, 6), FormValidator.getCheckPasswordTip(context, "abc"));
		assertEquals(tip(R.string.tip_password_too_long, 32), FormValidator.getCheckPasswordTip(context, new String(new char[33]).replace('\0', 'a')));
		assertNull(FormValidator.getCheckPasswordTip(context, "secret1"));
		// checkPassword compares the two entries, so differing passwords fail even though each is
		// valid alone.
		assertFalse(FormValidator.checkPassword(context, "secret1", "secret2"));
		assertTrue(FormValidator.checkPassword(context, "secret1", "secret1"));
	}

	@Test
	public void nickAndAccountRules() {
		assertEquals(tip(R.string.tip_nick_empty), FormValidator.getCheckNickTip(context, null));
		assertNotNull(FormValidator.getCheckNickTip(context, "a"));
		// The "!" makes this nickname invalid, while Chinese characters, a digit and an underscore
		// pass. The single-character case above only asserts that some tip is returned.
		assertEquals(tip(R.string.tip_nick_format_invalid), FormValidator.getCheckNickTip(context, "小明!"));
		assertNull(FormValidator.getCheckNickTip(context, "小明_2"));

		assertEquals(tip(R.string.tip_account_empty), FormValidator.getCheckAccountTip(context, RegUtils.AccountType.EMAIL, ""));
		assertEquals(tip(R.string.tip_email_invalid), FormValidator.getCheckAccountTip(context, RegUtils.AccountType.EMAIL, "a@"));
		assertNull(FormValidator.getCheckAccountTip(context, RegUtils.AccountType.MOBILE, "13800000000"));
		// A three-digit code gets the error tip.
		assertEquals(tip(R.string.tip_veri_code_error), FormValidator.getCheckVerificationCodeTip(context, "123"));
	}
}
