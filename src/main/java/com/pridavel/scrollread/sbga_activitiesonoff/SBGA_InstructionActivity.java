/*
 * Hosts a three-page ViewPager whose pages come from an inline adapter, plus a single button whose
 * label and action follow the current page. The page listener relabels the button. A click either
 * advances one page or leaves through onBackPressed, which opens the main screen.
 */
package com.pridavel.scrollread.sbga_activitiesonoff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridavel.scrollread.R;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment1;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment2;
import com.pridavel.scrollread.sbga_fragments.SBGA_Fragment3;
import com.pridavel.scrollread.sbga_util.SBGA_AppUtil;

/**
 * Pages through the three info fragments. The button goes on to the next page and, on the last,
 * returns to the main screen with FROM "Instruction", as back does.
 */
public class SBGA_InstructionActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private Button btnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbga_activity_instruction);

        SBGA_AppUtil.setUpScreen(this, R.id.instruction_main_layout, R.id.instruction_toolbar, R.string.instruction_title);

        viewPager = findViewById(R.id.view_pager_info);
        btnNext = findViewById(R.id.btn_next);
        // With this behaviour only the visible page's fragment is resumed; the neighbours the
        // pager keeps stay merely started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new SBGA_Fragment1();
                }
                // Position 1 gives the second fragment; any other position past 0 falls to the
                // third.
                return position == 1 ? new SBGA_Fragment2() : new SBGA_Fragment3();
            }

            @Override
            public int getCount() {
                // The last index, 2, is hard-coded in the listener and the click handler, so
                // changing the count means changing both.
                return 3;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Not called for the initial page, so page 0 shows whatever label the layout gives
                // the button.
                btnNext.setText(position == 2 ? R.string.done : R.string.next);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < 2) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    // On the last page the button reuses back, so both ways out carry the same
                    // extra.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SBGA_InstructionActivity.this, SBGA_MainActivity.class);
        intent.putExtra("FROM", "Instruction");
        startActivity(intent);
        finish();
    }
}
