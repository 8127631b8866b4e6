/*
 * Dialog for choosing a time, counted in minutes, on an hour wheel and a minute wheel, for either
 * the start or the end of a range. newInstance packs an int array that onCreate unpacks into
 * start, end, length and position. onCreateView sets both wheels from params[position] and wires
 * listeners that keep two labels in step with the wheels. OK turns the wheels back into minutes,
 * clamps to length, checks the value against the other bound and reports it through
 * SelectFinishListener before closing.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivio.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimeSelectDialogFragment extends DialogFragment {
    /**
     * True during a drag, so onChanged skips label updates until onScrollingFinished refreshes
     * them once.
     */
    boolean timeScrolled = false;
    boolean timeChanged = false;
    SelectFinishListener listener;
    
    int position;
    int startValue;
    int endValue;
    int length;
    private static final String KEY = "key";
    /**
     * Layout: index 0 start, 1 end, 2 length, 3 position; fewer than four entries makes onCreate
     * throw ArrayIndexOutOfBoundsException.
     */
    private int[] params;

    public static TimeSelectDialogFragment newInstance(int[] params) {
        TimeSelectDialogFragment dialog = new TimeSelectDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray(KEY, params);
        dialog.setArguments(bundle);
        return dialog;
    }
    
    /**
     * The listener lives in a plain field, not the arguments; with none set, OK just closes the
     * dialog.
     */
    public void setListener(SelectFinishListener  l) {
        listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getArguments().getIntArray(KEY);
        startValue = params[0];
        endValue = params[1];
        length = params[2];
        position = params[3];
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_select_dialog,container,false);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Position 0 titles the dialog for the start and 1 for the end; any other value keeps the
        // layout's title.
        if (position == 0) {
            title.setText(R.string.select_start);
        }
        if (position == 1) {
            title.setText(R.string.select_end);
        }
        final TextView tvhour = (TextView) view.findViewById(R.id.selecttimes);
        final TextView tvmins = (TextView) view.findViewById(R.id.selecttimem);

        final WheelView hours = (WheelView) view.findViewById(R.id.hour);
        // Integer division sets the hour range: length 150 gives hours 0 to 2, so 2:59 (179
        // minutes) can be dialled and is clamped to 150 on OK.
        hours.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, length/60));

        final WheelView mins = (WheelView) view.findViewById(R.id.mins);
        // The minute wheel always spans 0 to 59 with two-digit labels and wraps around.
        mins.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 59, "%02d"));
        mins.setCyclic(true);

        // With position 0 or 1 this reads the start or end value; for example 125 gives hour 2 and
        // minute 5.
        int hour = params[position] / 60;
        int minute = params[position] % 60;
        
        tvhour.setText(String.format(getActivity().getResources().getString(R.string.selecttimes), hour));
        tvmins.setText(String.format(
                getActivity().getResources().getString(R.string.selecttimem), minute));
        hours.setCurrentItem(hour);
        mins.setCurrentItem(minute);

        addChangingListener(mins, "min");
        addChangingListener(hours, "hour");

        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changes that come from taps or setCurrentItem update the labels at once; changes
                // during a drag wait for the scroll to finish.
                if (!timeScrolled) {
                    timeChanged = true;
                    tvhour.setText(String.format(
                            getActivity().getResources().getString(R.string.selecttimes),
                            hours.getCurrentItem()));
                    tvmins.setText(String.format(getActivity().getResources().getString(
                            R.string.selecttimem), mins.getCurrentItem()));
                    timeChanged = false;
                }
            }
        };
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping an item scrolls the wheel to it with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When a drag ends, both labels are rewritten from the wheels' current items.
                timeScrolled = false;
                timeChanged = true;
                tvhour.setText(String.format(
                        getActivity().getResources().getString(R.string.selecttimes),
                        hours.getCurrentItem()));
                tvmins.setText(String.format(
                        getActivity().getResources().getString(R.string.selecttimem),
                        mins.getCurrentItem()));
                timeChanged = false;
            }
        };

        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        // button2 acts as OK and button1 as Cancel.
        Button btok = (Button) view.findViewById(R.id.button2);
        Button btCancel = (Button) view.findViewById(R.id.button1);
        btok.setText(android.R.string.ok);
        btCancel.setText(android.R.string.cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        btok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    int value = hours.getCurrentItem();
                    // Hours and minutes combine into total minutes: 1 and 30 give 90; values past
                    // length are cut to length.
                    value = value*60 + mins.getCurrentItem();
                    if (value>length) {
                        value=length;
                    }
                    // An end before the start, or a start after the end, shows a toast and returns
                    // without dismissing; equal values are accepted.
                    if (position == 1 && startValue > value) {
                        Toast.makeText(getActivity(), R.string.select_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (position == 0 && endValue < value) {
                        Toast.makeText(getActivity(), R.string.select_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a value that passed both checks reaches the listener, and the dialog
                    // then closes.
                    listener.selectFinish(position, value);
                }
                dismiss();
            }
        });
        return view;
    }

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }

    /**
     * which is the position the dialog was opened with, and value is the chosen time in minutes,
     * from 0 up to length.
     */
    public interface SelectFinishListener {
        /**
         * @param which startPosition:0,  endPosition:1
         * @param value
         */
        void selectFinish(int which, int value);
    }

}
