/*
 * Base activity for head-unit screens: it shows a shared layout, and onNavBackPressed lets a view
 * trigger normal back handling.
 */
package com.ralvivia.hir.headunit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvivia.hondalink.R;

public class HUAbstractActivity extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_abstract_layout);
    }
    
    public void onNavBackPressed(View v)
    {
    	onBackPressed();
    }


}
