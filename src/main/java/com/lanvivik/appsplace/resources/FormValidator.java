/*
 * Static checks for login and sign-up form fields. A failed check puts an error message on the
 * offending field with setError and returns false. The first failing check ends the call, so at
 * most one field gets a new error per call.
 */
package com.lanvivik.appsplace.resources;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import com.lanvivik.appsplace.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormValidator {

  public final static Pattern EMAIL_PATTERN = Pattern.compile(
      "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
      Pattern.CASE_INSENSITIVE);
  
  /**
   * A null email skips the email checks. The password branch treats 5 or fewer characters as too
   * short: "abcde" fails and "abcdef" passes.
   */
  public static final boolean validateEmailOrPassword(Context context, 
      AutoCompleteTextView email, CustomEditText password){
    if((email != null) && (email.getText().toString().length() == 0)){
      email.setError(context.getString(R.string.wrongemailpattern));
      return false;
    }else if((email != null) && (email.getText().toString().length() > 0)){
      Matcher matcher = EMAIL_PATTERN.matcher(email.getText().toString().trim());
      if(!matcher.find()){
        email.setError(context.getString(R.string.wrongemailpattern));
        return false;
      }
    } if((password != null) && (password.getText().toString().length() <= 5)){
      password.setError(context.getString(R.string.passconstraint));
      return false;
    }
    return true;
  }
  
  /**
   * Names of 3 characters or fewer fail: "Ann" fails and "Anna" passes. A null field passes.
   */
  public static final boolean validateName(Context context, CustomEditText name ){
    if((name != null) && (name.getText().toString().length() <= 3)){
      name.setError(context.getString(R.string.wrongnamelength));
      return false;
    }
    return true;
  }
  
  /**
   * Same checks as validateEmailOrPassword, but the email comes from a CustomEditText.
   */
  public static final boolean validateEmailAndPassword(Context context, 
      CustomEditText email, CustomEditText password){
    if((email != null) && (email.getText().toString().length() == 0)){
      email.setError(context.getString(R.string.wrongemailpattern));
      return false;
    }else if((email != null) && (email.getText().toString().length() > 0)){
      Matcher matcher = EMAIL_PATTERN.matcher(email.getText().toString().trim());
      if(!matcher.find()){
        email.setError(context.getString(R.string.wrongemailpattern));
        return false;
      }
    } if((password != null) && (password.getText().toString().length() <= 5)){
      password.setError(context.getString(R.string.passconstraint));
      return false;
    }
    return true;
  }
  
  /**
   * None of the three fields may be null. An empty currentPassword gets the invalidpwd message, and an empty
   * password gets no_confirmed_pwd. Otherwise, a password that differs from confirmPasswd puts
   * no_pwd_match on the confirmation field.
   */
  public static final boolean validatePasswordMatch(Context context, CustomEditText currentPassword,
      CustomEditText password, CustomEditText confirmPasswd){
    if(currentPassword.getText().toString().length() == 0){
      currentPassword.setError(context.getString(R.string.invalidpwd));
      return false;
    }else if(password.getText().toString().length() == 0){
      password.setError(context.getString(R.string.no_confirmed_pwd));
      return false;
    } if((password.getText().toString().length() > 0) && 
        !password.getText().toString().equals(confirmPasswd.getText().toString())){
      confirmPasswd.setError(context.getString(R.string.no_pwd_match));
      return false; 
    }
    return true;
  }
  
  /**
   * email must not be null. Empty input gets the invalidemailonpassreset message. Non-empty input
   * must match EMAIL_PATTERN after trimming.
   */
  public static final boolean validateEmail(Context context, CustomEditText email){
    if(email.getText().toString().length() == 0){
      email.setError(context.getString(R.string.invalidemailonpassreset));
      return false;
    }else if(email.getText().toString().length() > 0){
      Matcher matcher = EMAIL_PATTERN.matcher(email.getText().toString().trim());
      if(!matcher.find()){
        email.setError(context.getString(R.string.wrongemailpattern));
        return false;
      }
    }
    return true;
  }
  
  /**
   * The checks run in this order: password present, confirmation present, the two equal. The
   * mismatch error goes on the password field.
   */
  public static final boolean validateNewPassword(Context context, CustomEditText password,
      CustomEditText confirmPassword){
    if(password.getText().toString().length() == 0){
      password.setError(context.getString(R.string.no_pwd));
      return false;
    }else if(confirmPassword.getText().toString().length() == 0){
      confirmPassword.setError(context.getString(R.string.no_confirmed_pwd));
      return false;
    }else if(!password.getText().toString().equals(confirmPassword.getText().toString())){
      password.setError(context.getString(R.string.no_pwd_match));
      return false;
    }
    if(password.getText().toString().length() < 5){
      password.setError(context.getString(R.string.pwd_too_small));
      return false;
    }
    return true;
  }
  
  /**
   * Returns nothing, so a caller sees the result only through the field's error. An empty password
   * gets no_pwd, 1 to 4 characters get pwd_too_small, and 5 or more add no new error.
   */
  public static final void validatePasswordLength(Context context, CustomEditText password){
    if(password.getText().toString().length() == 0){
      password.setError(context.getString(R.string.no_pwd));
    }else if(password.getText().toString().length() < 5){
      password.setError(context.getString(R.string.pwd_too_small));
    }
  }
  
  /**
   * Removes the error shown on the field, for example once the user edits it.
   */
  public static final void clearError(Context context, CustomEditText field){
    field.setError(null);
  }
}
