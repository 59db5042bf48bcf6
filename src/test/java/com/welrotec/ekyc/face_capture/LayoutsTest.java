/*
 * Inflates the module's two layouts in a Robolectric activity and checks that face_capture holds a
 * FaceCaptureView under nFaceView and that fail_capture's root is a TextView.
 */
package com.welrotec.ekyc.face_capture;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welrotec.ekyc.R;
import com.welrotec.ekyc.face_capture.internal.FaceCaptureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void bothLayoutsInflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // With a null parent, inflate returns the layout's root, so findViewById searches that
        // whole tree and the custom view class must resolve from the XML.
        assertTrue(inflater.inflate(R.layout.face_capture, null).findViewById(R.id.nFaceView) instanceof FaceCaptureView);
        assertTrue(inflater.inflate(R.layout.fail_capture, null) instanceof TextView);
    }
}
