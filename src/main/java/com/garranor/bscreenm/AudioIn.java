/*
 * Records microphone audio into a 3GP file at a fixed path under external storage. onCreate must
 * run first: it creates the folder if missing and configures a fresh MediaRecorder. start prepares
 * and begins recording, and stop ends and releases the recorder.
 */
package com.garranor.bscreenm;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioIn{
    public MediaRecorder myAudioRecorder;

    private String outputFile = null;

    protected void onCreate() {
        File audioDir = new File(Environment.getExternalStorageDirectory() + "/BluescreenManiac");
        boolean isDirC = true;
        if (!audioDir.exists()) {
            isDirC = audioDir.mkdir();
        }
        final File f1 = new File(Environment.getExternalStorageDirectory() + "/BluescreenManiac/audtmp.3gp");
        outputFile  = f1.getPath() ;
        myAudioRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then encoder and file
        // settings.
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioSamplingRate(44100);
        myAudioRecorder.setAudioEncodingBitRate(40000);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        myAudioRecorder.setOutputFile(outputFile);

    }

    public void start() {
        try {
            myAudioRecorder.prepare();
        } catch (IOException e) {
            // A recorder that could not be prepared cannot start: the failure is passed on as it is.
            throw new RuntimeException(e);
        }
        myAudioRecorder.start();
    }

    public void stop(){
        try {
            myAudioRecorder.stop();
        } finally {
            myAudioRecorder.release();
            // Because the field is cleared, recording again requires calling onCreate first.
            myAudioRecorder  = null;
        }

}

}
