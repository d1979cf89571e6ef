/*
 * Lets the user edit their saved profile, submit it, or delete their account. populateForm fills
 * the form from Constants.sharedPreferences, and every click goes to onClick, which opens the
 * birthday picker, picks a gender, asks to delete, or validates and submits. saveUser sends the
 * form to "user/saveUser" and, on success, writes the same values back to preferences. Deletion
 * runs from confirmDeleteAccount to deactivateAccount, which clears user data and restarts at
 * SplashActivity. The birthday and gender fields carry picker and gender choices to submit time,
 * and one messageDialog is reused for every result.
 */
package com.valnovex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.kyleduo.switchbutton.SwitchButton;
import com.valnovex.R;
import com.valnovex.common.Constants;
import com.valnovex.common.Dialog;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;
import com.valnovex.functions.MainFunctions;
import com.valnovex.interfaces.DialogOnClickListener;
import com.valnovex.sync.FetchData;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity implements the click, text-watch and date-set callbacks itself, so one instance
 * handles every form event.
 */
public class AccountDetailsActivity
		extends MyActivity
		implements View.OnClickListener, TextWatcher, DatePickerDialog.OnDateSetListener {
	private final String tag = AccountDetailsActivity.class.getSimpleName();

	TextView firstNameWarningText, lastNameWarningText, phoneWarningText, deleteAccountText;
	TextView emailWarningText, birthWarningText;
	TextView birthText, maleGenderView, femaleGenderView, submitText;

	EditText firstNameEdit, lastNameEdit, phoneEdit, emailEdit;

	ImageView birthIcon;

	SwitchButton newsletterSwitch;

	/**
	 * Each warning view is a layout holding its own TextView with the shared id
	 * editText_warning_textView; bindViews looks that TextView up inside each one.
	 */
	View firstNameWarning, lastNameWarning, phoneWarning, emailWarning, birthWarning;
	View birthLayout, genderLayout, submitLayout, submitProgress;
	private FrameLayout deleteAccountLayout;
	private AVLoadingIndicatorView deleteAccountProgress;

	/**
	 * Both stay empty until setBirthday or setGender stores a value, and submit is refused while
	 * either is empty.
	 */
	String birthday = "", gender = "";

	/**
	 * One dialog serves every message, so each use sets its title, content and positive button
	 * again before showing it.
	 */
	Dialog messageDialog;

	/**
	 * Runs only after the confirm dialog's OK, which has already swapped the delete text for its
	 * progress view; both callbacks swap them back first.
	 */
	private void deactivateAccount() {
		FetchData fetchData = new FetchData(this, true, "user/deactivate") {
			@Override
			public void onError(VolleyError volleyError) {
				deleteAccountProgress.setVisibility(View.GONE);
				deleteAccountText.setVisibility(View.VISIBLE);
				messageDialog.setTitle(getResources().getString(R.string.error));
				messageDialog.setContent(getResources().getString(R.string.error_connection));
				messageDialog.setPositiveText(getResources().getString(R.string.ok));
				try {
					messageDialog.show();
				} catch (Exception ignored) {}
				setSubmitting(false);
			}

			@Override
			public void onResponse(JSONObject response, boolean success) {
				try {
					deleteAccountProgress.setVisibility(View.GONE);
					deleteAccountText.setVisibility(View.VISIBLE);

					if (success) {
						// Local user data is cleared before the dialog appears, so it is gone even
						// if the user never taps OK.
						MainFunctions.clearUserData();
						messageDialog.setTitle(getResources().getString(R.string.title_account_deleted));
						messageDialog.setContent(response.getString("error"));
						messageDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
							@Override
							public void onPositiveClick() {
								// Starts SplashActivity in a fresh task through
								// startActivityClearingTask, so none of the earlier screens remain
								// on the back stack.
								startActivityClearingTask(SplashActivity.class, true);
								finish();
							}
						}, getResources().getString(R.string.ok));
						messageDialog.show();
					}
					else {
						messageDialog.setTitle(getResources().getString(R.string.error));
						messageDialog.setPositiveText(getResources().getString(R.string.ok));
						messageDialog.setContent(response.getString("message"));
						messageDialog.show();
					}
				} catch (Exception e) {e.printStackTrace();}
			}

			@Override
			public HashMap<String, String> createParams() {
				HashMap<String, String> params = new HashMap<>();

				return params;
			}
		};
		fetchData.execute();
	}

	private void showBirthdayPicker() {
		// Starts the picker at the birthday saved in preferences, not at one picked but not yet
		// saved. For "1990-07-15" the parses give day 15, month 7 and year 1990, and the picker
		// gets month 6. A missing or unparsable value lands in the catch and leaves 1 January
		// 2017.
		String date = Constants.sharedPreferences.getString("birthday", "");
		int year = 2017, day = 1, month = 1;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date birthday = dateFormat.parse(date);

			day = Integer.parseInt((String) DateFormat.format("dd", birthday));
			month = Integer.parseInt((String) DateFormat.format("MM", birthday));
			year = Integer.parseInt((String) DateFormat.format("yyyy", birthday));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The picker expects a zero-based month
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				AccountDetailsActivity.this,
				year,
				month - 1,
				day
		);
		datePickerDialog.setCancelColor(ContextCompat.getColor(this, R.color.gray));
		datePickerDialog.setOkColor(ContextCompat.getColor(this, R.color.green));
		// No date later than ten years before today can be picked.
		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.add(Calendar.YEAR, -10);
		datePickerDialog.setMaxDate(maxCalendar);
		datePickerDialog.setTitle(getResources().getString(R.string.birthday));
		datePickerDialog.show(AccountDetailsActivity.this.getSupportFragmentManager(), "Datepickerdialog");
	}

	private void confirmDeleteAccount() {
		// Asks before deleting; Cancel only dismisses, and OK shows the delete progress and calls
		// deactivateAccount.
		new MaterialDialog.Builder(AccountDetailsActivity.this)
				.title(R.string.delete_account)
				.content(R.string.confirm_content_account_deleted)
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.positiveText(R.string.ok)
				.negativeText(R.string.cancel)
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
					}
				})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						deleteAccountProgress.setVisibility(View.VISIBLE);
						deleteAccountText.setVisibility(View.GONE);
						deactivateAccount();
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Called only from onClick after every check has passed and setSubmitting(true) has run;
	 * createParams reads the form as it is at request time.
	 */
	private void saveUser() {
		FetchData fetchData = new FetchData(this, true, "user/saveUser") {
			@Override
			public void onError(VolleyError volleyError) {
				messageDialog.setTitle(getResources().getString(R.string.error));
				messageDialog.setContent(getResources().getString(R.string.error_connection));
				messageDialog.setPositiveText(getResources().getString(R.string.ok));
				try {
					messageDialog.show();
				} catch (Exception e) {
				}
				setSubmitting(false);
			}

			@Override
			public void onResponse(JSONObject response, boolean success) {
				try {
					if (success) {
						// Saves the values that were just sent, read again from the widgets, and
						// commit writes them synchronously so anything reading preferences next
						// sees them.
						Constants.preferencesEditor.putString("firstName", firstNameEdit.getText().toString().trim());
						Constants.preferencesEditor.putString("lastName", lastNameEdit.getText().toString().trim());
						// Stored with the prefix, which populateForm strips again when the form is
						// reopened.
						Constants.preferencesEditor.putString("phoneNumber", "967" + phoneEdit.getText().toString().trim());
						Constants.preferencesEditor.putString("email", emailEdit.getText().toString().trim());
						Constants.preferencesEditor.putString("gender", gender);
						Constants.preferencesEditor.putString("birthday", birthday);
						Constants.preferencesEditor.putBoolean("newsletter", newsletterSwitch.isChecked());
						Constants.preferencesEditor.commit();

						messageDialog.setTitle(getResources().getString(R.string.account_saved));
						messageDialog.setContent(getResources().getString(R.string.account_saved_text));
						messageDialog.setPositiveButton(new DialogOnClickListener.DialogOnPositiveClickListener() {
							@Override
							public void onPositiveClick() {
								finish();
							}
						}, getResources().getString(R.string.ok));
						messageDialog.show();
					}
					else {
						messageDialog.setTitle(getResources().getString(R.string.error));
						messageDialog.setPositiveText(getResources().getString(R.string.ok));
						messageDialog.setContent(response.getString("message"));
						messageDialog.show();
					}
				} catch (Exception e) {e.printStackTrace();}
				// Runs after any response, success or not, so the submit button works again.
				setSubmitting(false);
			}

			@Override
			public HashMap<String, String> createParams() {
				HashMap<String, String> params = new HashMap<>();

				params.put("userId", Constants.sharedPreferences.getString("id", ""));
				params.put("firstName", firstNameEdit.getText().toString().trim());
				params.put("lastName", lastNameEdit.getText().toString().trim());
				params.put("fields[phoneNumber]", "967" + phoneEdit.getText().toString().trim());
				params.put("email", emailEdit.getText().toString().trim());
				params.put("fields[birthday]", birthday);
				params.put("fields[gender]", gender);
				// An unchecked switch sends an empty value for the newsletter field.
				params.put("fields[newsletter][]", (newsletterSwitch.isChecked() ? "accept" : ""));
				params.put("fields[acceptterms][]", "accept");
				params.put("oneSignalId", Constants.sharedPreferences.getString("oneSignalId", ""));

				return params;
			}
		};
		fetchData.execute();
	}

	/**
	 * Must run before populateForm, which uses every field set here.
	 */
	private void bindViews() {
		this.deleteAccountLayout = (FrameLayout) findViewById(R.id.llDeleteAccount);
		this.deleteAccountProgress = (AVLoadingIndicatorView) findViewById(R.id.profile_delete_account);
		this.deleteAccountText = (TextView) findViewById(R.id.profile_submit_delete_textView);
		this.firstNameWarning = findViewById(R.id.profile_first_name_warning);
		this.lastNameWarning = findViewById(R.id.profile_last_name_warning);
		this.phoneWarning = findViewById(R.id.profile_phone_warning);
		this.emailWarning = findViewById(R.id.profile_email_warning);
		this.birthWarning = findViewById(R.id.profile_birth_warning);
		this.birthLayout = findViewById(R.id.profile_birth_layout);
		this.genderLayout = findViewById(R.id.profile_gender_layout);
		this.submitLayout = findViewById(R.id.profile_submit_layout);
		this.submitProgress = findViewById(R.id.profile_submit_progress);

		this.firstNameWarningText = (TextView) this.firstNameWarning.findViewById(R.id.editText_warning_textView);
		this.lastNameWarningText = (TextView) this.lastNameWarning.findViewById(R.id.editText_warning_textView);
		this.phoneWarningText = (TextView) this.phoneWarning.findViewById(R.id.editText_warning_textView);
		this.emailWarningText = (TextView) this.emailWarning.findViewById(R.id.editText_warning_textView);
		this.birthWarningText = (TextView) this.birthWarning.findViewById(R.id.editText_warning_textView);
		this.birthText = (TextView) findViewById(R.id.profile_birth_textView);
		this.maleGenderView = (TextView) findViewById(R.id.profile_gender_male);
		this.femaleGenderView = (TextView) findViewById(R.id.profile_gender_female);

		this.submitText = (TextView) findViewById(R.id.profile_submit_textView);

		this.firstNameEdit = (EditText) findViewById(R.id.profile_first_name);
		this.lastNameEdit = (EditText) findViewById(R.id.profile_last_name);
		this.phoneEdit = (EditText) findViewById(R.id.profile_phone);
		this.emailEdit = (EditText) findViewById(R.id.profile_email);

		this.birthIcon = (ImageView) findViewById(R.id.profile_birth_imageView);
		this.newsletterSwitch = (SwitchButton) findViewById(R.id.profile_newsletter_switch);
	}

	private void startActivityClearingTask(Class c, boolean clearTask) {
		Intent intent = new Intent(AccountDetailsActivity.this, c);
		if (clearTask) {
			// NEW_TASK with CLEAR_TASK clears the existing task before the target starts, so Back
			// cannot return to this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		AccountDetailsActivity.this.startActivity(intent);
	}

	/**
	 * Splits on "-" and keeps only the part of the third piece before a space. "2000-3-5 00.00"
	 * gives birthText and birthday "2000-3-5", and a saved "1990-07-15" is kept as is. An empty
	 * string splits into one piece, so birthday[1] throws, the catch swallows it, and the label
	 * and the birthday field stay unchanged.
	 */
	private void setBirthday(String date) {
		String[] birthday = date.split("-");
		try {
			this.birthText.setText(String.format("%s-%s-%s", birthday[0], birthday[1], birthday[2].split(" ")[0]));
			this.birthText.setTextColor(ContextCompat.getColor(AccountDetailsActivity.this, R.color.black));
			this.birthIcon.setColorFilter(ContextCompat.getColor(AccountDetailsActivity.this, R.color.black));
			this.birthday = this.birthText.getText().toString();
		} catch (Exception ignored) {}
	}

	/**
	 * Only "male" or "female" highlights a view; the empty string at first load highlights neither,
	 * and submit still asks for a gender.
	 */
	private void setGender(String gender) {
		this.gender = gender;
		femaleGenderView.setBackgroundColor(ContextCompat.getColor(
				AccountDetailsActivity.this,
				(gender.equals("female") ?
						R.color.mainColor :
						R.color.white
				)
		));
		maleGenderView.setBackgroundColor(ContextCompat.getColor(
				AccountDetailsActivity.this,
				(gender.equals("male") ?
						R.color.mainColor :
						R.color.white
				)
		));
	}

	/**
	 * Detaching the listener while a request runs stops a second tap from sending another save;
	 * passing false restores the listener.
	 */
	private void setSubmitting(boolean submitting) {
		this.submitText.setVisibility(submitting ? View.INVISIBLE : View.VISIBLE);
		this.submitProgress.setVisibility(submitting ? View.VISIBLE : View.INVISIBLE);
		this.submitLayout.setOnClickListener(submitting ? null : this);
	}

	/**
	 * Every click goes to this activity's onClick, and warning texts are set here because all the
	 * warning layouts share one TextView id.
	 */
	private void populateForm() {
		this.deleteAccountLayout.setOnClickListener(this);
		this.submitLayout.setOnClickListener(this);
		this.birthLayout.setOnClickListener(this);
		this.maleGenderView.setOnClickListener(this);
		this.femaleGenderView.setOnClickListener(this);
		this.firstNameWarningText.setText(getResources().getString(R.string.auth_first_name_warning));
		this.lastNameWarningText.setText(getResources().getString(R.string.auth_last_name_warning));
		this.phoneWarningText.setText(getResources().getString(R.string.auth_phone_warning));
		this.emailWarningText.setText(getResources().getString(R.string.auth_email_warning));
		this.birthWarningText.setText(getResources().getString(R.string.auth_birth_warning));

		this.firstNameEdit.setText(Constants.sharedPreferences.getString("firstName", ""));
		this.lastNameEdit.setText(Constants.sharedPreferences.getString("lastName", ""));

		// The stored number carries the 967 country prefix, the field shows it without
		String phone = Constants.sharedPreferences.getString("phoneNumber", "").replaceFirst("^967", "");
		this.phoneEdit.setText(phone);

		this.emailEdit.setText(Constants.sharedPreferences.getString("email", ""));
		setBirthday(Constants.sharedPreferences.getString("birthday", ""));
		setGender(Constants.sharedPreferences.getString("gender", ""));

		// Newsletter defaults to on when no value has been saved.
		this.newsletterSwitch.setChecked(Constants.sharedPreferences.getBoolean("newsletter", true));

		// Watchers are added after the fields are filled, so filling them does not run
		// onTextChanged.
		this.firstNameEdit.addTextChangedListener(this);
		this.lastNameEdit.addTextChangedListener(this);
		this.phoneEdit.addTextChangedListener(this);
		this.emailEdit.addTextChangedListener(this);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// The month is shifted back to one-based and nothing is zero-padded: picking 5 March 2000
		// (monthOfYear 2) builds "2000-3-5 00.00", which setBirthday trims to "2000-3-5".
		String date = String.format(
				Locale.ENGLISH,
				"%d-%d-%d 00.00",
				year,
				(monthOfYear + 1),
				dayOfMonth
		);
		// The birth warning is hidden here because onTextChanged only watches the text fields.
		birthWarning.setVisibility(View.GONE);
		setBirthday(date);
	}

	@Override
	public void onClick(View v) {
		if (v == this.birthLayout) {
			showBirthdayPicker();
		}
		else if (v == this.maleGenderView) {
			setGender("male");
		}
		else if (v == this.femaleGenderView) {
			setGender("female");
		}
		else if (v == this.deleteAccountLayout) {
			confirmDeleteAccount();
		}
		else if (v == this.submitLayout) {
			// Checks run in this order and stop at the first failure, so each tap reveals at most
			// one new warning.
			if (this.firstNameEdit.getText().toString().length() == 0) {
				this.firstNameWarning.setVisibility(View.VISIBLE);
			}
			else if (this.lastNameEdit.getText().toString().length() == 0) {
				this.lastNameWarning.setVisibility(View.VISIBLE);
			}
			else if (!MainFunctions.isValidPhone("967" + this.phoneEdit.getText().toString().trim())) {
				this.phoneWarning.setVisibility(View.VISIBLE);
			}
			else if (!MainFunctions.isValidEmail(this.emailEdit.getText().toString().trim())) {
				this.emailWarning.setVisibility(View.VISIBLE);
			}
			else if (this.birthday.length() == 0) {
				this.birthWarning.setVisibility(View.VISIBLE);
			}
			else if (this.gender.length() == 0) {
				// A missing gender has no warning view, so the gender row shakes for one second
				// instead.
				YoYo.with(Techniques.Shake)
						.duration(1000)
						.playOn(this.genderLayout);
			}
			else {
				// Submitting state is set before the request, so the listener is already detached
				// when saveUser starts.
				setSubmitting(true);
				saveUser();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views
		this.setContentView(R.layout.activity_profile_details);

		// Toolbar
		Toolbar toolbar = new Toolbar(this);
		// The toolbar's views are set up before its title and back button are set.
		toolbar.initViews(true);
		toolbar.setTitle(getResources().getString(R.string.account));
		toolbar.setBackVisible(true);

		// The dialog is built before the form is populated, because every request callback relies
		// on it.
		this.messageDialog = new Dialog(this);
		this.messageDialog.createBuilder();

		this.bindViews();
		this.populateForm();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Hides each warning once its field is valid again but never shows one, so warnings appear
		// only on submit. All four fields are rechecked on every change, whichever field changed.
		if (this.firstNameEdit.getText().toString().length() > 0) {
			this.firstNameWarning.setVisibility(View.GONE);
		}

		if (this.lastNameEdit.getText().toString().length() > 0) {
			this.lastNameWarning.setVisibility(View.GONE);
		}

		if (MainFunctions.isValidPhone("967" + this.phoneEdit.getText().toString().trim())) {
			this.phoneWarning.setVisibility(View.GONE);
		}

		if (MainFunctions.isValidEmail(this.emailEdit.getText().toString().trim())) {
			this.emailWarning.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
