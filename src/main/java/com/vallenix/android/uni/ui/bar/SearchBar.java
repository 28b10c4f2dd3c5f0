/*
 * A search input row with a clear icon and a cancel button that report to a SearchListener. init
 * inflates search_bar, and initView looks up the three views and attaches focus, key, text and
 * click handlers. The trimmed input from getSearchContent decides both the clear icon's
 * visibility, through renderSearchBar, and what is sent to onSearch. A search fires only on
 * release of the search or enter key, never while typing.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

public class SearchBar extends FbLinearLayout {

    public interface SearchListener {
        void onSearch(String keyword);
        void onCancel();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context) {
        super(context);
    }

    private EditText inputView;
    private View deleteIcon;
    private View cancelBtn;

    /**
     * May stay null: a search key press is then still consumed but sends nothing, and cancel does
     * nothing.
     */
    private SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void setFocus() {
        if (inputView != null) {
            inputView.requestFocus();
        }
    }

    /**
     * Trims surrounding whitespace, so "  abc " gives "abc", and input of only spaces counts as
     * empty both for searching and for the clear icon.
     */
    public String getSearchContent() {
        return inputView.getText().toString().trim();
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.search_bar, this, true);
        initView();
    }

    private void initView() {
        inputView = (EditText) findViewById(R.id.textInput);
        deleteIcon = findViewById(R.id.imageDelete);
        cancelBtn = findViewById(R.id.btnAction);

        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Places the cursor after any existing text when the field gains focus.
                    inputView.setSelection(inputView.getText().length());
                }
            }
        });

        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of SEARCH or ENTER is consumed; the down event and every
                // other key return false, so the EditText still handles normal typing.
                boolean result = true;
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        (keyCode == KeyEvent.KEYCODE_SEARCH ||
                                keyCode == KeyEvent.KEYCODE_ENTER)) {
                    final String searchContent = getSearchContent();
                    if (TextUtils.isEmpty(searchContent)) {
                        // An empty keyword is rejected with a toast and the keyboard is left open.
                        UIUtils.toast(R.string.tip_empty_search_keyword);
                    } else {
                        if (listener != null) {
                            // Hiding the keyboard is requested before onSearch runs.
                            hideKeyboard();
                            listener.onSearch(searchContent);
                        }
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, setText calls included, so the clear icon tracks the
                // text.
                renderSearchBar();

            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers afterTextChanged; the direct render call hides
                // the icon either way.
                inputView.setText("");
                renderSearchBar();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Sets the icon's starting state: hidden unless the layout supplies initial text.
        renderSearchBar();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputView.getWindowToken(),0);
    }

    private void renderSearchBar() {
        // GONE takes the icon out of the layout while the field is empty or holds only spaces.
        if (TextUtils.isEmpty(getSearchContent())) {
            deleteIcon.setVisibility(View.GONE);
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

}
