/*
 * Shows activity_home and places FragmentVideos into fragment_container.
 */
package com.calvenex.video.recovery.ui.activities.home

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.calvenex.video.recovery.R
import com.calvenex.video.recovery.ui.videoplayer.fragments.FragmentVideos

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Only on a first creation: after recreation the fragment manager restores the fragment it
        // had, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, FragmentVideos())
                .commit()
        }
    }
}
