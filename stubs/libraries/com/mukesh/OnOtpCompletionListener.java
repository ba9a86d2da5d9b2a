// Stand-in for com.mukesh's OnOtpCompletionListener (library not served here): hears the code once it is complete.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
