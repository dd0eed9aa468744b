/*
 * Assembles dialogs entirely in code, with no layout resources. Each one is a rounded vertical
 * panel 80% of the given screen width, holding an optional title and divider, a centered message
 * and a bottom row of equal-weight buttons, and createDialog wraps it in a title-less, transparent
 * Theme_Dialog window. confirmDialog and singleButtonDialog differ only in their button row.
 * countryPickerDialog adds a spinner of localized country names and reports the chosen enum
 * constant's name through its OK callback. The picker keeps the current selection in a static
 * field that the spinner listener writes and the OK handler reads.
 */
package com.brivovia.payment.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivovia.payment.lib.callback.Callback;
import com.brivovia.payment.lib.country.ArabicCountry;
import com.brivovia.payment.lib.country.ChineseCountry;
import com.brivovia.payment.lib.country.Country;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.ui.style.ColorPalette;
import com.brivovia.payment.lib.ui.style.DrawableFactory;
import com.brivovia.payment.lib.ui.style.LayoutDirection;
import com.brivovia.payment.lib.util.AssetUtils;
import com.brivovia.payment.ui.page.PageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DialogHelper {

    public static Dialog confirmDialog(Context context, final int screenWidth, String titleTxt, String content, String cancelTxt, String continueTxt, final Callback onCancelCallback,
                                       final Callback onContinueCallback) {
        // The panel width is 80% of the screen, truncated to int: 1080 gives 864, and 1001 gives
        // 800 (800.8 truncated). Every child size below is scaled from this width.
        final int width = (int) (screenWidth * 0.8);
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundDrawable(DrawableFactory
                .createRoundedBackground(-1557, 6));
        boolean showTitleFlag = false;
        if (showTitleFlag) {
            dialogLayout.addView(createTitleView(context, titleTxt, width));
            dialogLayout.addView(createDivider(context, width));
        }
        dialogLayout.addView(createContentView(context, content, width));
        LinearLayout btnLayout = createButtonRow(context, width);
        // The cancel button's text and the vertical divider added between the buttons share one
        // color value, while the continue button uses white.
        Button cancelBtn = createButton(context, cancelTxt,
                -6133493);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callbacks are called with no arguments and no null check, and tapping does not
                // dismiss the dialog by itself.
                onCancelCallback.call();
            }
        });
        // A 1 px wide vertical divider between the two buttons, inset top and bottom by
        // countIntByScreen(10, width).
        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT);
        spaceParams.setMargins(0, PageUtil.countIntByScreen(10, width), 0, PageUtil.countIntByScreen(10, width));
        View space = new View(context);
        space.setLayoutParams(spaceParams);
        space.setBackgroundColor(-6133493);
        Button continueBtn = createButton(context, continueTxt, Color.WHITE);
        continueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueCallback.call();
            }
        });
        // The row reads cancel, divider, continue; both buttons have weight 1, so they split the
        // width left after the 1 px divider.
        btnLayout.addView(cancelBtn);
        btnLayout.addView(space);
        btnLayout.addView(continueBtn);
        dialogLayout.addView(btnLayout);
        // Cancelable, so the back key dismisses it, but touches outside the panel do not.
        return createDialog(context, dialogLayout, true);
    }

    public static Dialog singleButtonDialog(Context context, final int screenWidth, String titleTxt, String content, String okTxt, boolean showTitleFlag,
                                            final Callback onOKCallback) {
        // Uses the same sizing and panel as confirmDialog; the title and its divider are added
        // only when showTitleFlag is true.
        final int width = (int) (screenWidth * 0.8);
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundDrawable(DrawableFactory
                .createRoundedBackground(-1557, 6));
        if (showTitleFlag) {
            dialogLayout.addView(createTitleView(context, titleTxt, width));
            dialogLayout.addView(createDivider(context, width));
        }
        dialogLayout.addView(createContentView(context, content, width));
        LinearLayout btnLayout = createButtonRow(context, width);
        // The single button has weight 1, so it fills the whole row.
        Button okBtn = createButton(context, okTxt, Color.WHITE);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKCallback.call();
            }
        });
        btnLayout.addView(okBtn);
        dialogLayout.addView(btnLayout);
        return createDialog(context, dialogLayout, true);
    }

    /**
     * Window setup shared by all three dialogs. Outside touches never cancel, and cancelAble
     * governs only the back key. The title feature is removed before setContentView, as the
     * platform requires, and the transparent window background lets the panel's rounded corners
     * show.
     */
    private static Dialog createDialog(Context context, View layout, boolean cancelAble) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelAble);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * The row height is countIntByScreen(82, width), the same height used for the title and the
     * spinner; its background rounds only the bottom corners to match the panel.
     */
    private static LinearLayout createButtonRow(Context context, int width) {
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PageUtil.countIntByScreen(82, width));
        LinearLayout btnLayout = new LinearLayout(context);
        btnLayout.setBackgroundDrawable(DrawableFactory
                .createBottomRoundedBackground(-23534, 6));
        btnLayout.setLayoutParams(btnLayoutParams);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);
        return btnLayout;
    }

    /**
     * The title is panel-wide, one row high and centered, so it lines up with the divider added
     * after it.
     */
    private static View createTitleView(Context context, String titleTxt, int width) {
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(width,
                PageUtil.countIntByScreen(82, width));
        TextView title = new TextView(context);
        title.setLayoutParams(titleParams);
        title.setText(titleTxt);
        title.setTextSize(18.5f);
        title.setTextColor(-23534);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    /**
     * A 1 px line at panel width, inset on each side by countIntByScreen(5, width).
     */
    private static View createDivider(Context context, int width) {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(width, 1);
        lineParams.setMargins(PageUtil.countIntByScreen(5, width), 0, PageUtil.countIntByScreen(5, width), 0);
        View line = new View(context);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(-3158065);
        return line;
    }

    /**
     * The message spans the panel width, with vertical margins of countIntByScreen(50, width) and
     * side margins of countIntByScreen(10, width).
     */
    private static View createContentView(Context context, String content, int width) {
        LinearLayout.LayoutParams contentTipsParams = new LinearLayout.LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        contentTipsParams.setMargins(PageUtil.countIntByScreen(10, width), PageUtil.countIntByScreen(50, width),
                PageUtil.countIntByScreen(10, width), PageUtil.countIntByScreen(50, width));
        TextView contentTips = new TextView(context);
        contentTips.setLayoutParams(contentTipsParams);
        contentTips.setText(content);
        contentTips.setTextSize(17f);
        contentTips.setTextColor(ColorPalette.TEXT_COLOR);
        contentTips.setGravity(Gravity.CENTER);
        return contentTips;
    }

    /**
     * MATCH_PARENT width with weight 1 gives each button an equal share of the row; the
     * transparent background keeps the row's drawable visible behind it.
     */
    private static Button createButton(Context context, String btnTxt, int textColor) {
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnParams.weight = 1;
        Button btn = new Button(context);
        btn.setText(btnTxt);
        btn.setTextColor(textColor);
        btn.setTextSize(17f);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setLayoutParams(btnParams);
        return btn;
    }

    /**
     * The last display name reported by a picker spinner, shared by every picker dialog. It keeps
     * its value between dialogs and changes only on a spinner selection or when the OK handler
     * substitutes the XX entry for an empty value.
     */
    private static String selectedValue = "";

    public static Dialog countryPickerDialog(Context context, final int screenWidth, String titleTxt, String content, String okTxt,
                                             final Callback onOKCallback) {
        final int width = (int) (screenWidth * 0.8);
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setBackgroundDrawable(DrawableFactory
                .createRoundedBackground(-1557, 6));
        // Unlike the other dialogs, the title is always shown, followed by a full-width line in
        // the text color instead of createDivider.
        dialogLayout.addView(createTitleView(context, titleTxt, width));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        View line = new View(context);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(ColorPalette.TEXT_COLOR);
        dialogLayout.addView(line);
        dialogLayout.addView(createContentView(context, content, width));
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, PageUtil.countIntByScreen(82, width));
        spinnerParams.setMargins(PageUtil.countIntByScreen(20, width), 0, PageUtil.countIntByScreen(20, width),
                PageUtil.countIntByScreen(40, width));
        Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(spinnerParams);
        final ArrayList<String> list = new ArrayList<String>();
        // The language picks the enum that supplies names: zh uses ChineseCountry, ar uses
        // ArabicCountry, and anything else uses Country. An Arabic locale is treated as en when
        // GlobalVars.screenInfo is non-empty and starts with "2.".
        String tempLanguage = Locale.getDefault().getLanguage();
        if ("ar".equalsIgnoreCase(tempLanguage) && !TextUtils.isEmpty(GlobalVars.screenInfo)
                && GlobalVars.screenInfo.startsWith("2.")) {
            tempLanguage = "en";
        }
        // A final copy, so the OK listener can branch on the same language used to fill the list.
        final String mLanguage = tempLanguage;
        int defaultPosition = 0;
        if ("zh".equalsIgnoreCase(mLanguage)) {
            for (ChineseCountry country : ChineseCountry.values()) {
                list.add(country.getDisplayName());
            }
        } else if ("ar".equalsIgnoreCase(mLanguage)) {
            for (ArabicCountry country : ArabicCountry.values()) {
                list.add(country.getDisplayName());
            }
        } else {
            for (Country country : Country.values()) {
                list.add(country.getDisplayName());
            }
        }

        // Sorts the names with String.compareTo, which orders by UTF-16 code units rather than by
        // locale collation; any exception is only logged.
        try {
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareStrings(lhs, rhs);
                }

                public int compareStrings(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default index is searched for after sorting, because sorting moves entries. The
        // target is IN for Chinese and for other languages, and the device's country for Arabic;
        // defaultPosition stays 0 when nothing matches.
        if ("zh".equalsIgnoreCase(mLanguage)) {
            for (int i = 0; i < list.size(); i++) {
                if (ChineseCountry.fromDisplayName(list.get(i)).equals(ChineseCountry.IN)) {
                    defaultPosition = i;
                    break;
                }
            }
        } else if ("ar".equalsIgnoreCase(mLanguage)) {
            ArabicCountry country = ArabicCountry.AE;
            // The device country code is uppercased before lookup; an empty code, or a null from
            // fromCode, falls back to AE.
            String mCountry = Locale.getDefault().getCountry();
            if (!TextUtils.isEmpty(mCountry)) {
                country = ArabicCountry.fromCode(mCountry.toUpperCase());
                if (country == null) {
                    country = ArabicCountry.AE;
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (ArabicCountry.fromDisplayName(list.get(i)).equals(country)) {
                    defaultPosition = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Country.fromDisplayName(list.get(i)).equals(Country.IN)) {
                    defaultPosition = i;
                    break;
                }
            }
        }
        // Standard platform item layouts for the closed spinner and its drop-down list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int height = PageUtil.countIntByScreen(82, width);
        // The background combines a 1 px stroked rectangle in the text color with a down-arrow
        // image loaded from assets, sized to the panel width and row height.
        spinner.setBackgroundDrawable(DrawableFactory.createArrowBackground(
                DrawableFactory.createStrokedBackground(0, ColorPalette.TEXT_COLOR, 1, 4),
                AssetUtils.loadImage(context, "uc.9game.downarrow.png"), width, height));
        // The inset goes on the start side, left for LTR and right for RTL, and is scaled from
        // screenWidth rather than the panel width.
        if (!LayoutDirection.isRtl()) {
            spinner.setPadding(PageUtil.countIntByScreen(20, screenWidth), 0, 0, 0);
        } else {
            spinner.setPadding(0, 0, PageUtil.countIntByScreen(20, screenWidth), 0);
        }
        // Each selection the spinner reports is copied from the sorted list into the static field,
        // which the OK handler reads.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedValue = list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the default only when the list has entries and the index is in range.
        if (list.size() > 0) {
            if (defaultPosition < list.size()) {
                spinner.setSelection(defaultPosition);
            }
        }
        dialogLayout.addView(spinner);
        LinearLayout btnLayout = createButtonRow(context, width);
        Button okBtn = createButton(context, okTxt, Color.WHITE);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty value, such as when no selection has been reported yet, becomes
                // the XX entry of the active enum, so the callback still receives a constant name.
                if (selectedValue == null || "".equalsIgnoreCase(selectedValue)) {
                    if ("zh".equalsIgnoreCase(mLanguage)) {
                        selectedValue = ChineseCountry.XX.getDisplayName();
                    } else if ("ar".equalsIgnoreCase(mLanguage)) {
                        selectedValue = ArabicCountry.XX.getDisplayName();
                    } else {
                        selectedValue = Country.XX.getDisplayName();
                    }
                }
                // Maps the display name back to its enum and passes the constant's name, not the
                // localized text, to onOKCallback; the handler does not dismiss the dialog.
                if ("zh".equalsIgnoreCase(mLanguage)) {
                    onOKCallback.call(ChineseCountry.fromDisplayName(selectedValue).name());
                } else if ("ar".equalsIgnoreCase(mLanguage)) {
                    onOKCallback.call(ArabicCountry.fromDisplayName(selectedValue).name());
                } else {
                    onOKCallback.call(Country.fromDisplayName(selectedValue).name());
                }
            }
        });
        btnLayout.addView(okBtn);
        dialogLayout.addView(btnLayout);
        // Not cancelable, so neither the back key nor an outside touch dismisses the picker.
        return createDialog(context, dialogLayout, false);
    }
}
