/*
 * ViewModel that holds fixed placeholder text, set once in the constructor. getText returns it
 * typed as LiveData rather than MutableLiveData.
 */
package com.zennonix.app.adr.modules.news;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NewsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public NewsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is news fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
