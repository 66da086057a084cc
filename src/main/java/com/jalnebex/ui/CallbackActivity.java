/*
 * Feedback screen: a tap on send rejects empty content, then send builds a GET URL with both
 * fields URL-encoded and submits it in a background task. The button stays disabled while the
 * request runs, comes back only on failure, and the screen closes after a success.
 */
package com.jalnebex.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jalnebex.util.HttpUtil;
import com.jalnebex.util.ToolMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈：内容和联系方式发给服务器
 */
public class CallbackActivity extends Activity {
	private static final String FEEDBACK_URL = "http://m.tuangou.example/feedback.php";
	private EditText contentEt;// 反馈内容
	private EditText contactEt;// 联系方式
	private Button sendBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		contentEt = (EditText) findViewById(R.id.content);
		contactEt = (EditText) findViewById(R.id.contact);
		sendBt = (Button) findViewById(R.id.send);
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only feedback trims to empty and is rejected; the contact field may
				// be empty and is still sent.
				String content = contentEt.getText().toString().trim();
				if (content.length() == 0) {
					ToolMethod.showToast(CallbackActivity.this, "请输入反馈内容");
					return;
				}
				send(content, contactEt.getText().toString().trim());
			}
		});
	}

	private void send(String content, String contact) {
		String url;
		try {
			// URLEncoder turns spaces into + and characters such as Chinese text or & into percent
			// escapes, so the text stays inside its own query parameter.
			url = FEEDBACK_URL + "?content=" + URLEncoder.encode(content, "UTF-8")
					+ "&contact=" + URLEncoder.encode(contact, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 总是支持的
			throw new IllegalStateException(e);
		}
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				// 发送中不能重复提交
				sendBt.setEnabled(false);
			}

			@Override
			protected String doInBackground(String... params) {
				return HttpUtil.getRequest(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				// HttpUtil signals every failure with this exact text, so any other body counts as
				// accepted.
				if (result.equals("失败")) {
					sendBt.setEnabled(true);
					ToolMethod.showToast(CallbackActivity.this, "网络异常，请先检查网络");
				} else {
					ToolMethod.showToast(CallbackActivity.this, "感谢您的反馈");
					finish();
				}
			}
		}.execute(url);
	}
}
