/*
 * Checks the two video screens against the local server. One test finds group 1's camera through
 * the app's own HTTP client and starts the live screen with the URL the device carries. Another
 * starts the play-back screen with only a device address, lets it fetch the camera config, and
 * checks the stream it then plays. A failed config fetch must show the server's message as a toast
 * and leave the video view with no URI.
 */
package com.norvotia.fbwormmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvotia.fbwormmonitor.activity.PlayBackActivity;
import com.norvotia.fbwormmonitor.activity.VideoPlayingActivity;
import com.norvotia.fbwormmonitor.base.BaseModel;
import com.norvotia.fbwormmonitor.bean.Device;
import com.norvotia.fbwormmonitor.exception.ApiException;
import com.norvotia.fbwormmonitor.subscriber.CommonSubscriber;
import com.norvotia.fbwormmonitor.transformer.CommonTransformer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import standin.server.StandInServer;

/** A camera's live stream and its play-back, started as the Home and Map tabs start them. */
public class VideoTest extends AppTestBase {

    /** The screen the cameras are tapped on. */
    private static Activity tab() {
        // A blank Activity, created and resumed by setup(), only serves as the context the video
        // screens are started from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The camera of group 1 as the Home tab loads it. */
    private static Device liveCamera() {
        // A one-element array lets the subscriber's callback hand the device back, since a lambda
        // or inner class cannot assign a local variable.
        Device[] found = new Device[1];
        // An anonymous BaseModel subclass reaches its httpService, so the device list is loaded
        // through the same client the app's models use.
        new BaseModel() {
            void load() {
                // Composed with CommonTransformer, the call gives onNext the plain device list
                // rather than the wrapped response.
                httpService.getDevicesForGroupByGroupId("1").compose(new CommonTransformer<List<Device>>())
                        .subscribe(new CommonSubscriber<List<Device>>(app()) {
                            @Override
                            public void onNext(List<Device> list) {
                                for (Device d : list) {
                                    // Device type 2 is the one taken as the camera; if several
                                    // match, the last in the list wins.
                                    if (d.getDeviceType() == 2) found[0] = d;
                                }
                            }

                            @Override
                            protected void onError(ApiException e) {
                                // An API error fails the test at once instead of leaving found
                                // empty until the wait gives up.
                                throw new AssertionError(e.message, e);
                            }
                        });
            }
        }.load();
        // The request answers asynchronously, so the test waits for onNext to fill the slot.
        waitUntil("the camera", () -> found[0] != null);
        return found[0];
    }

    private static ShadowVideoView video(Activity screen) {
        return shadowOf((VideoView) screen.findViewById(R.id.video_view));
    }

    private String stream(String path) {
        // The port is read from the running server so expected URLs match what the screens
        // receive.
        return "http://127.0.0.1:" + server.port() + "/video/" + path;
    }

    @Test
    public void liveStreamPlaysUnderTheDeviceName() {
        signIn();
        Device device = liveCamera();
        // The test covers play mode 0. The launch below uses the HTTP URL, and falls back to the
        // RTMP URL when the HTTP one is null or empty.
        assertEquals(0, device.getPlayMode());
        VideoPlayingActivity.goActivity(tab(), TextUtils.isEmpty(device.getHttpUrl()) ? device.getRtmpUrl() : device.getHttpUrl(), device.getDeviceName());
        VideoPlayingActivity screen = startedActivity(VideoPlayingActivity.class);

        assertEquals("监控摄像头-01(直播)", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The view must also be in START state, not merely given the URI.
        assertEquals(stream("60000001/live.m3u8"), video(screen).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());
        screenshot(screen.getWindow().getDecorView(), "video_live");

        // The back image finishes the screen.
        screen.findViewById(R.id.img_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playBackFetchesTheCameraConfigAndPlaysItsStream() {
        signIn();
        // Clearing the sign-in requests makes the config fetch the first recorded request.
        server.clearRequests();
        PlayBackActivity.startPlayBackActivity(tab(), "60000002");
        PlayBackActivity screen = startedActivity(PlayBackActivity.class);
        // The video URI is set only after the config answer arrives.
        waitUntil("the stream", () -> video(screen).getVideoURIString() != null);

        StandInServer.Recorded sent = server.requests().get(0);
        assertEquals("UserDevice/getDeviceCamera", sent.path());
        assertEquals("60000002", sent.param("deviceAddr"));
        assertEquals(stream("60000002/playback.m3u8"), video(screen).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());
        screenshot(screen.getWindow().getDecorView(), "video_playback");
    }

    @Test
    public void failedConfigFetchShowsTheServerMessage() {
        signIn();
        // This address has no camera on the server, so the fetch fails and its message is toasted.
        PlayBackActivity.startPlayBackActivity(tab(), "16000001");
        PlayBackActivity screen = startedActivity(PlayBackActivity.class);
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("该设备未配置摄像头", ShadowToast.getTextOfLatestToast());
        // After the failure the video view must never have been given a stream.
        assertNull(video(screen).getVideoURIString());
    }
}
