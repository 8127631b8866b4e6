/*
 * Shows a static about-us page. It inflates its layout, sets the first title view to the about-us
 * label, hides the other two title views, and closes itself through the host activity when the
 * back area is tapped. initView must run before initListener, because the listener is attached to
 * the back layout that initView looks up.
 */
package com.talmeria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivio.R;

/**
 * 
 * @description 关于我们
 *
 * 
 */
public class AboutUsFragment extends AbstarctMainFragment{
    private TextView titleTextView1;
    private TextView titleTextView2;
    private TextView titleTextView3;
    private LinearLayout backLayout;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container) {
        // Uses the inherited inflater field, not the parameter; attachToRoot is false, so the view
        // is returned without being added to container.
        return this.inflater.inflate(R.layout.about_us_view, container,false);
    }

    @Override
    protected void initHeadView(View view) {
    }

    @Override
    public void initView(View view) {
        titleTextView1=(TextView) view.findViewById(R.id.title_text1);
        titleTextView1.setText("关于我们");
        titleTextView2=(TextView) view.findViewById(R.id.title_text2);
        // Hiding the second and third title views leaves the shared title bar showing only the
        // single label.
        titleTextView2.setVisibility(View.GONE);
        titleTextView3=(TextView) view.findViewById(R.id.title_text3);
        titleTextView3.setVisibility(View.GONE);
        backLayout=(LinearLayout) view.findViewById(R.id.back_layout);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back leaves this page by calling the host activity's removeFragment instead of
                // handling navigation here.
                getMainActivity().removeFragment();
            }
        });
    }
}
