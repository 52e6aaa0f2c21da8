/*
 * Holds one placeholder text in LiveData. The constructor sets it once, and observers read it
 * through getText as read-only LiveData.
 */
package com.zennonix.app.adr.modules.column;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * 说明：栏目的ViewModel
 */
public class ColumnViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ColumnViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is column fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
