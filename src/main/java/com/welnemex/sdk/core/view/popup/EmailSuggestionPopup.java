/*
 * A PopupWindow wrapping a ListView driven by an ItemSelectAdapter. updateItems recomputes the
 * suggestions from an EditInputView and remembers that input, and hasItems tells callers whether
 * there is anything to show. showAsDropDown refreshes from the remembered input before showing,
 * sized to the anchor's width. A pick passes through the adapter's listener to the one set here,
 * and then the popup closes.
 */
package com.welnemex.sdk.core.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnemex.sdk.core.adapter.list.ItemSelectAdapter;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down under a mail input that completes the typed name with common mail domains. Picking
 * a suggestion hands it to the listener and closes the list.
 */
public class EmailSuggestionPopup extends PopupWindow {

    /**
     * Candidate domains, listed in the order the suggestions appear.
     */
    private static final String[] DOMAINS = {"gmail.com", "yahoo.com", "outlook.com", "hotmail.com", "icloud.com"};

    private final ItemSelectAdapter adapter;
    private EditInputView input;
    /**
     * May be null; a pick then only closes the popup.
     */
    private ItemSelectAdapter.OnItemClickListener listener;

    public EmailSuggestionPopup(Activity activity) {
        super(activity);
        adapter = new ItemSelectAdapter(activity);
        adapter.setOnItemClickListener(new ItemSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String data) {
                if (listener != null) {
                    listener.onItemClick(data);
                }
                dismiss();
            }
        });
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Because the popup is not focusable, the input keeps focus and typing continues while the
        // list is open; with a background set and outside touches enabled, a touch outside closes
        // it.
        setFocusable(false);
    }

    public void setOnItemClickListener(ItemSelectAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the suggestions from the input's current text: its name part with each domain that
     * starts with what follows the '@'. No text, no suggestions.
     */
    public void updateItems(EditInputView input) {
        this.input = input;
        String text = input.getInputText().trim();
        List<String> items = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            int at = text.indexOf('@');
            // Without '@', the whole text is the name and the typed domain is empty, so every
            // domain is offered: "abc" gives five suggestions.
            String name = at < 0 ? text : text.substring(0, at);
            String typedDomain = at < 0 ? "" : text.substring(at + 1);
            // Text that starts with '@' has an empty name, so it gets no suggestions.
            if (!TextUtils.isEmpty(name)) {
                for (String domain : DOMAINS) {
                    // Text "abc@ho" keeps only the domains starting with "ho", giving one
                    // suggestion, and typing that whole domain gives none. Text with a second '@',
                    // such as "a@b@c", leaves "b@c" as the typed domain, which matches nothing.
                    if (domain.startsWith(typedDomain) && !domain.equals(typedDomain)) {
                        items.add(name + "@" + domain);
                    }
                }
            }
        }
        // The adapter always receives a list, empty when nothing matches, and hasItems then
        // reports false.
        adapter.setItems(items);
    }

    public boolean hasItems() {
        return adapter.getCount() > 0;
    }

    /**
     * Shown under the anchor, as wide as it, with suggestions for the text typed by now.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // Until updateItems has been called once, no input is remembered and the adapter's items
        // are shown as they are.
        if (input != null) {
            updateItems(input);
        }
        // The width is set before super.showAsDropDown so that it applies to this showing.
        setWidth(anchor.getWidth());
        super.showAsDropDown(anchor);
    }
}
