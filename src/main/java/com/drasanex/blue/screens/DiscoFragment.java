/*
 * Drives a light show from microphone input and sends the result as BLE commands through the
 * hosting ScreenHome. onAttach calls startDisco, which sends a light-setting command, starts
 * AudioTask and starts a one-second timer. AudioTask reads 360-sample blocks from the microphone
 * on a background thread and FFT-transforms each block. On the UI thread it then sums the bins
 * into six bands, and when the loudest band is above 3 it rebuilds cmdValue with a random colour
 * and brightness. The timer and AudioTask share cmdValue and segmentValue, and both reach
 * mHandler, which writes the command and redraws DiscoPanView on the main thread. stopDisco,
 * called from onDetach, sends a second light-setting command, ends the recording loop and cancels
 * the timer.
 */
package com.drasanex.blue.screens;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ca.uol.aig.fftpack.RealDoubleFFT;

import com.drasanex.blue.au.R;
import com.drasanex.blue.ui.DiscoPanView;
import com.drasanex.common.CommonLogger;
import com.drasanex.common.models.BLECommand;
import com.drasanex.common.models.enums.BLEServiceType;
import com.drasanex.common.models.enums.LightSettingMode;
import com.drasanex.common.utils.BLECMDGenerator;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoFragment extends Fragment {

	private static final String TAG = DiscoFragment.class.getSimpleName();
	private ScreenHome mContext;
	private View mView;
	private DiscoPanView mDiscoPanView;
	private ImageButton mBtnDiscoClose;
	/**
	 * Command text sent on each WRITE_COMMAND. startDisco sets its starting value, and
	 * onProgressUpdate replaces it after a loud update.
	 */
	private String cmdValue = "";

	private static final int STOP_DISCO = 0;
	private static final int WRITE_COMMAND = 1;
	private static final int UPDATE_DISCO_PAN_VIEW = 2;

	/** wave peak set */
	private static final double WAVE_HIGH_VALUE = 1;
	private static final int WAVE_HIGH_NUM = 10;
	private static final double WAVE_CREST_VALUE = 3.0;
	private static final int WAVE_CREST_NUM = 60;

	/** 采样频率 */
	private static final int SAMPLE_FREQUENCY = 8000;
	/** 通道数 */
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_DEFAULT;
	/** 返回的音频数据 16Bit采样 */
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Created once with length 360, which matches the sample buffer it transforms in place.
	 */
	private RealDoubleFFT transformer;
	private double[] renderValue = {};
	/**
	 * Six band sums. They are rebuilt on each progress update, and this same array is handed to
	 * DiscoPanView.
	 */
	private double[] segmentValue = new double[6];
	private Timer mWriteCmdTimer;
	/**
	 * Written on the UI thread and polled by the AudioTask loop on its background thread.
	 */
	private volatile boolean isRecording;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = (ScreenHome) getActivity();
		mView = inflater.inflate(R.layout.screen_disco, container, false);
		
		mDiscoPanView = (DiscoPanView) mView
				.findViewById(R.id.disco_image_pan);
		mBtnDiscoClose = (ImageButton) mView.findViewById(R.id.disco_btn_close);
		mBtnDiscoClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(STOP_DISCO);
			}
		});

		return mView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		CommonLogger.d(TAG, "on Detach() is triggered ...");
		stopDisco();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CommonLogger.d(TAG, "on Attach() is triggered ...");
		// Set here because startDisco, called next, writes through mContext before onCreateView
		// has run.
		mContext = (ScreenHome) getActivity();

		startDisco();
	}

	public void startDisco() {
		CommonLogger.d(TAG, "Start Disco ......");
		BLECommand cmd = BLECMDGenerator
				.getLightSettingCommand(LightSettingMode.TH);
		mContext.write(cmd);
		isRecording = true;
		cmdValue = "255,255,255,5,,,,,";
		/** Disco Transformer initialization */
		if (transformer == null) {
			transformer = new RealDoubleFFT(360);
		}
		if (audioTask == null) {
			// An AsyncTask can execute only once, so stopDisco drops this reference and the next
			// start builds a new task.
			audioTask = new AudioTask();
		}
		audioTask.execute();
		if (mWriteCmdTimer == null) {
			// A cancelled Timer and TimerTask cannot be scheduled again, so stopDisco nulls both
			// and they are recreated here.
			mWriteCmdTimer = new Timer();
		}
		if (runDiscoTask == null) {
			runDiscoTask = new RunDiscoTask();
		}
		// Sends cmdValue at once, then resends it and redraws every second until stopDisco.
		mWriteCmdTimer.schedule(runDiscoTask, 0, 1000);
	}

	public void stopDisco() {
		CommonLogger.d(TAG, "Stop Disco ......");
		BLECommand cmd = BLECMDGenerator
				.getLightSettingCommand(LightSettingMode.TS);
		mContext.write(cmd);
		// This ends the read loop in AudioTask, which then stops and releases the recorder.
		// cancel(true) also interrupts its sleep.
		isRecording = false;
		if (audioTask != null) {
			audioTask.cancel(true);
			audioTask = null;
		}
		/**
		 * Destroy disco animation
		 */
		if (mWriteCmdTimer != null) {
			runDiscoTask.cancel();
			mWriteCmdTimer.cancel();
			runDiscoTask = null;
			mWriteCmdTimer = null;
		}
	}

	/**
	 * Runtime Process Audio Input
	 */
	public class AudioTask extends AsyncTask<Void, double[], Void> {
		@Override
		protected Void doInBackground(Void... params) {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_FREQUENCY,
					CHANNEL_CONFIG, AUDIO_ENCODING);
			AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_FREQUENCY,
					CHANNEL_CONFIG, AUDIO_ENCODING,
					bufferSize);
			short[] buffer = new short[360];
			renderValue = new double[360];
			audioRecord.startRecording();
			while (isRecording) {
				// read may return fewer than 360 samples, or a negative error code. Only the
				// returned count is copied, so a short read leaves older values in the rest of the
				// array.
				int bufferResult = audioRecord.read(buffer, 0, 360);
				for (int j = 0; j < bufferResult; j++) {
					// Scales each sample into roughly -1..1. For example, 16384 / 32767 gives
					// about 0.5.
					renderValue[j] = ((double) buffer[j]) / Short.MAX_VALUE;
				}
				try {
					// One block is 360 / 8000 = 45 ms of audio, and the pause makes each pass take
					// at least 256 ms.
					Thread.sleep(256);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// ft transforms renderValue in place; a copy is published, as the next read refills
				// renderValue before the UI thread may get to it.
				transformer.ft(renderValue);
				publishProgress(new double[][] { renderValue.clone() });
			}
			audioRecord.stop();
			audioRecord.release();
			return null;
		}

		@Override
		protected synchronized void onProgressUpdate(double[]... values) {
			double[] renderValue = values[0];

			for (int i = 0; i < segmentValue.length; i++) {
				segmentValue[i] = 0;
			}
			for (int n = 0; n < renderValue.length; n++) {
				// Groups the bins thirty at a time. For example, n = 95 gives 3, which goes to
				// band 0. Bins 0–89 and 270–359 fall in no case and are ignored.
				switch (n / 30) {
				case 3:
					segmentValue[0] += Math.abs(renderValue[n]);
					break;
				case 4:
					segmentValue[1] += Math.abs(renderValue[n]);
					break;
				case 5:
					segmentValue[2] += Math.abs(renderValue[n]);
					break;
				case 6:
					segmentValue[3] += Math.abs(renderValue[n]);
					break;
				case 7:
					segmentValue[4] += Math.abs(renderValue[n]);
					break;
				case 8:
					segmentValue[5] += Math.abs(renderValue[n]);
					break;
				}

			}

			double res = 0;
			Random r = new Random();
			StringBuffer sb = new StringBuffer();

			/**
			 * Color Setting
			 */
			int colorChoose0 = r.nextInt(0xFF);
			int colorChoose1 = r.nextInt(0xFF);
			int colorChoose2 = r.nextInt(0xFF);
			sb.append(colorChoose0).append(",").append(colorChoose1)
					.append(",").append(colorChoose2).append(",");

			for (int i = 0; i < segmentValue.length; i++) {
				// Band sums above 8 are zeroed. A NaN sum also becomes 0, because its log is NaN.
				// A zero sum stays 0, since log(0) is -Infinity rather than NaN.
				if (segmentValue[i] > 8) {
					segmentValue[i] = 0;
				}
				if (Double.isNaN(Math.log(segmentValue[i]))) {
					segmentValue[i] = 0;
				}
				if (segmentValue[i] > res)
					res = segmentValue[i];
			}

			// Quieter updates leave cmdValue unchanged, so the timer keeps resending the last
			// command.
			if (res > 3) {
				// 亮度控制
				int lumi = r.nextInt(40) + 50;
				sb.append(lumi);
				// Pads the command to 18 characters. For example, "12,200,7,60" is 11 characters
				// and gets 7 commas.
				while (sb.length() < 18) {
					sb.append(",");
				}
				cmdValue = sb.toString();
				mHandler.sendEmptyMessage(WRITE_COMMAND);
			}

			mHandler.sendEmptyMessage(UPDATE_DISCO_PAN_VIEW);

		}
	}

	/** Timer to write BLE Cmd */
	private RunDiscoTask runDiscoTask;

	/**
	 * Runs on the Timer's own thread, so it only posts messages to the main-looper handler.
	 */
	public class RunDiscoTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(WRITE_COMMAND);
			mHandler.sendEmptyMessage(UPDATE_DISCO_PAN_VIEW);
		}
	}

	/**
	 * Bound to the main looper, so messages from the Timer and the AsyncTask are all handled on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_DISCO:
				// Only asks the activity to hide the screen. The audio and timer are stopped by
				// stopDisco.
				mContext.hideDisco();
				break;
			case WRITE_COMMAND:
				BLECommand bleCommand = new BLECommand(BLEServiceType.CONTROL,
						cmdValue);
				mContext.write(bleCommand);
				break;
			case UPDATE_DISCO_PAN_VIEW:
				mDiscoPanView.setRenderValue(segmentValue);
				break;
			default:
				break;
			}
		};
	};

	private AudioTask audioTask;

}
