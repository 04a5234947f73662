/*
 * Builds and shows a centered dialog with three wheels for year, month and day, keeps a title text
 * in step with them, and reports the chosen date to a DateSelectedListener on confirm.
 * showDatePicker inflates the layout, sets each wheel's range and starting item, and wires arrow
 * buttons that move a wheel by one item. Each scroll end calls refreshDateText, which rewrites the
 * title and rebuilds the day wheel to the month's real length. The static currentYear is set on
 * each showDatePicker call. The title and the submit handler both use it as the base for turning a
 * year wheel index back into a year.
 */
package com.renvozo.meipaimv.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvozo.library.account.widget.date.wheel.AccountSdkWheelView;
import com.renvozo.library.account.widget.date.wheel.RangeWheelAdapter;
import com.renvozo.library.account.widget.date.wheel.WheelScrollListener;
import com.renvozo.meipaimv.R;

import java.util.Calendar;

/**
 * 日期选择控件工具类
 */
public class DatePickerUtils {

    /**
     * Shared by every dialog this class opens. Item 0 of the year wheel is currentYear - 100, so
     * index i means year currentYear - 100 + i.
     */
    private static int currentYear = 0;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 15 dp at
     * density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads width and height in pixels from the resources' display metrics; showDatePicker uses
     * the width to size the dialog content.
     */
    public static Point getScreenSize(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    public static void showDatePicker(final Context context, int year, int month, int day, final DateSelectedListener listener) {

        // ==============Date Picker==================

        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog dialog = new Dialog(context, R.style.dialog);

        View dateLayout = (View) inflater.inflate(R.layout.dialog_select_date, null);
        final TextView text = (TextView)dateLayout.findViewById(R.id.tV_Select_Date_Title);

        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // 年
        final AccountSdkWheelView yearWheel = (AccountSdkWheelView) dateLayout.findViewById(R.id.year);
        // The year wheel runs from currentYear - 100 up to currentYear.
        RangeWheelAdapter numericWheelAdapter2 = new RangeWheelAdapter(currentYear - 100, currentYear);
        yearWheel.setAdapter(numericWheelAdapter2);

        // 月
        final AccountSdkWheelView monthWheel = (AccountSdkWheelView) dateLayout.findViewById(R.id.month);
        RangeWheelAdapter numericWheelAdapter = new RangeWheelAdapter(1, 12, "%02d");
        monthWheel.setAdapter(numericWheelAdapter);
        monthWheel.setCyclic(true);

        // 日
        final AccountSdkWheelView dayWheel = (AccountSdkWheelView) dateLayout.findViewById(R.id.day);
        numericWheelAdapter = new RangeWheelAdapter(1, 31, "%02d");
        dayWheel.setAdapter(numericWheelAdapter);
        dayWheel.setCyclic(true);

        // Only the end of a scroll is handled; refreshDateText then updates the title and trims
        // the day wheel to the selected month.
        final WheelScrollListener wheelListener = new WheelScrollListener() {

            @Override
            public void onScrollStarted(AccountSdkWheelView wheel) {
            }

            @Override
            public void onScrollFinished(AccountSdkWheelView wheel) {
                refreshDateText(yearWheel, monthWheel, dayWheel, text);
            }
        };

        // Converts the year to a wheel index: a year five before currentYear gives 100 - 5 = 95.
        // The month argument is used directly as a zero-based index and the day as one-based,
        // while the listener later receives a one-based month.
        yearWheel.setCurrentItem(100 - (currentYear - year));
        yearWheel.addScrollListener(wheelListener);
        monthWheel.setCurrentItem(month);
        monthWheel.addScrollListener(wheelListener);
        dayWheel.setCurrentItem(day - 1);
        dayWheel.addScrollListener(wheelListener);

        // 初始化text
        refreshDateText(yearWheel, monthWheel, dayWheel, text);

        // 年
        ImageButton imgBtn_year_top = (ImageButton) dateLayout.findViewById(R.id.imgBtn_year_top);
        imgBtn_year_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow button moves its wheel by one item with animation: the top button
                // goes to the previous item, the bottom one to the next.
                yearWheel.scrollToItem(yearWheel.getCurrentItem() - 1, true);
            }
        });
        ImageButton imgBtn_year_bottom = (ImageButton) dateLayout.findViewById(R.id.imgBtn_year_bottom);
        imgBtn_year_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearWheel.scrollToItem(yearWheel.getCurrentItem() + 1, true);
            }
        });

        // 月
        ImageButton imgBtn_month_top = (ImageButton) dateLayout.findViewById(R.id.imgBtn_month_top);
        imgBtn_month_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthWheel.scrollToItem(monthWheel.getCurrentItem() - 1, true);
            }
        });
        ImageButton imgBtn_month_bottom = (ImageButton) dateLayout.findViewById(R.id.imgBtn_month_bottom);
        imgBtn_month_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthWheel.scrollToItem(monthWheel.getCurrentItem() + 1, true);
            }
        });

        // 日
        ImageButton imgBtn_day_top = (ImageButton) dateLayout.findViewById(R.id.imgBtn_day_top);
        imgBtn_day_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayWheel.scrollToItem(dayWheel.getCurrentItem() - 1, true);
            }
        });

        ImageButton imgBtn_day_bottom = (ImageButton) dateLayout.findViewById(R.id.imgBtn_day_bottom);
        imgBtn_day_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dayWheel.scrollToItem(dayWheel.getCurrentItem() + 1, true);
            }
        });


        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        final View btn_Select_Date_Submit = dateLayout.findViewById(R.id.btn_Select_Date_Submit);
        btn_Select_Date_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the wheel indices back into a date with a one-based month and day, then
                // closes the dialog.
                listener.onDateSelected(
                        currentYear - 100 + yearWheel.getCurrentItem(),
                        monthWheel.getCurrentItem() + 1,
                        dayWheel.getCurrentItem() + 1);

                dialog.dismiss();
            }
        });
        final View btn_Select_Date_Cancel = dateLayout.findViewById(R.id.btn_Select_Date_Cancel);
        btn_Select_Date_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Point screenSize = getScreenSize(context);
        // The content width is the screen width minus 40 dp, and the height follows the layout.
        dialog.setContentView(dateLayout, new ViewGroup.LayoutParams(screenSize.x - dpToPx(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping outside dismisses the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Writes the title as the year followed by a two-digit month and day. It then replaces the day
     * wheel's adapter with one sized to the selected month and scrolls to the same day, or to the
     * month's last day if that day no longer exists. For example, with day 31 selected (index 30)
     * and a 28-day February, maxDay is 28 and the wheel scrolls to min(28, 31) - 1 = 27, the 28th.
     */
    private static void refreshDateText(AccountSdkWheelView yearWheel , AccountSdkWheelView monthWheel , AccountSdkWheelView dayWheel , TextView text) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append((currentYear - 100 + yearWheel.getCurrentItem()) + "");
        strBuilder.append("年");
        strBuilder.append(String.format("%02d", monthWheel.getCurrentItem() + 1));
        strBuilder.append("月");
        strBuilder.append(String.format("%02d", dayWheel.getCurrentItem() + 1));
        strBuilder.append("日");
        text.setText(strBuilder.toString());

        Calendar c = Calendar.getInstance();
        // 先置为1号，避免当前日期超出所选月份天数时月份被顺延
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, currentYear - 100 + yearWheel.getCurrentItem());
        // Calendar.MONTH is zero-based, so the month wheel index is passed unchanged.
        c.set(Calendar.MONTH, monthWheel.getCurrentItem());

        int maxDay = c.getActualMaximum(Calendar.DATE);
        dayWheel.setAdapter(new RangeWheelAdapter(1, maxDay, null));
        dayWheel.scrollToItem(Math.min(maxDay, dayWheel.getCurrentItem() + 1) - 1, true);
    }

    //time set listener
    public interface DateSelectedListener {
        void onDateSelected(int year , int month, int day);
    }
}
