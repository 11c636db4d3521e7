/*
 * Asks the input method service to show the soft keyboard for PhoneCode's input field.
 */
package com.telrovan.zndwypt.widget;

class ShowKeyboardRunnable implements Runnable {
    PhoneCode phoneCode;
    @Override
    public void run() {
        phoneCode.inputMethodManager.showSoftInput(phoneCode.codeInput, 0);
    }
}
