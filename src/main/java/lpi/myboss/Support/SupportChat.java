/*
 * Shows one support ticket's chat thread, loads its messages from the server, and lets the
 * merchant send text with an optional cropped picture. onCreate reads the ticket's fields from the
 * launching intent. A supportId of "NULL" marks a ticket the server has not created yet, so the
 * first send goes through CreateSupportTask; once a ticket exists, sends go through SendChatTask.
 * loadChat uses a Volley JSON request, while both tasks post multipart forms through
 * HttpFormRequest. All three rebuild the shared messages list from the reply's "message" array and
 * attach a new ChatAdapter, and they share supportId, toCode, isNewSupport, pendingMessage and the
 * picture fields.
 */
package lpi.myboss.Support;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.HttpFormRequest;
import support.ChatAdapter;
import support.ChatMessage;
import app.util2.MerchantHelper;

public class SupportChat extends AppCompatActivity
{
	/**
	 * Ticket id sent as "kodeSupport". The string "NULL" means no ticket exists yet; loadChat and
	 * CreateSupportTask overwrite it with each reply record's "id_support".
	 */
	String supportId;
	String category;
	String status;
	String startTime;
	String toCs;
	String toUser;
	String toNamaToko;
	/**
	 * Text captured when send is clicked and read later by the background task; it is a single
	 * space when only a picture is sent.
	 */
	String pendingMessage;
	/**
	 * Path of the cropped picture, set in onActivityResult and cleared together with pictureFile
	 * on cancel.
	 */
	String picturePath;
	
	TextView messageInput;
	TextView picturePreviewText;
	Button sendButton;
	Button cancelPictureButton;
	ProgressBar progressBar;
	ImageView sendPictureButton;
	ImageView picturePreview;
	RecyclerView chatRecycler;
	RelativeLayout picturePreviewLayout;
	/**
	 * Shared list that every response handler clears and refills; each ChatAdapter is built over
	 * this same list.
	 */
	List<ChatMessage> messages = new ArrayList<>();
	File pictureFile;
	
	SwipeRefreshLayout refreshLayout;
	
	/**
	 * True from a successful crop until cancel or the end of a send. It decides whether the form
	 * carries a "gambar" file part or the literal "false".
	 */
	boolean hasPicture;
	/**
	 * Chooses CreateSupportTask over SendChatTask on send. It is cleared once a loadChat record
	 * arrives or CreateSupportTask gets an "OK" reply.
	 */
	boolean isNewSupport = false;
	
	/**
	 * Replaced in onCreate by the merchant "idm" plus a random UUID and passed to every
	 * HttpFormRequest.
	 */
	String requestTag = "null";
	/**
	 * Recipient code sent as "to"; onCreate replaces it with the intent's "s_to", and loadChat may
	 * replace it again from message senders.
	 */
	String toCode = "P100000000";
	
	/**
	 * Created lazily by the first loadChat and stopped in onDestroy.
	 */
	RequestQueue queue;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FirebaseAnalytics.getInstance(this);
		
		setContentView(R.layout.supportchat_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// "s_id_support" must be present, because supportId is dereferenced by the log below and
		// compared to "NULL".
		supportId = getIntent().getStringExtra("s_id_support");
		category = getIntent().getStringExtra("s_kategori");
		status = getIntent().getStringExtra("s_status");
		
		startTime = getIntent().getStringExtra("s_tgl_wkt_mulai");
		
		toCs = getIntent().getStringExtra("s_to_cs");
		toUser = getIntent().getStringExtra("s_to");
		toNamaToko = getIntent().getStringExtra("s_to_nama_toko");
		// The recipient starts as the intent's "s_to"; this replaces the field's default.
		toCode = toUser;
		
		Log.d("s_id_support_main", supportId.toString());
		
		toolbar.setTitle("Support : " + category);
		setSupportActionBar(toolbar);

		// One tag per screen instance, so all multipart requests from this chat share it.
		requestTag = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID() .toString();
		
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
		chatRecycler = (RecyclerView)findViewById(R.id.chat_recycler);
		
		picturePreviewLayout = (RelativeLayout) findViewById(R.id.layout_picture);
		picturePreviewText = (TextView) findViewById(R.id.file_send_picture);
		picturePreview = (ImageView) findViewById(R.id.file_picture);
		cancelPictureButton = (Button) findViewById(R.id.file_cancel_picture);
		
		// Drops the selected picture, so the next send posts "gambar" as "false" instead of a
		// file.
		cancelPictureButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hasPicture = false;
				pictureFile = null;
				picturePath = null;

				picturePreviewLayout.setVisibility(View.GONE);
			}
		});
		
		messageInput = (TextView)findViewById(R.id.chat_message);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		sendButton = (Button)findViewById(R.id.chat_send);
		sendPictureButton = (ImageView)findViewById(R.id.chat_send_picture);
		
		// Routes by isNewSupport, then by content. Non-empty text is always sent, with the picture
		// too when one is chosen. With empty text, a picture alone is sent as " ". With neither,
		// only a toast appears. For example, a new ticket with empty text and a chosen picture
		// sets pendingMessage to " " and runs CreateSupportTask.
		sendButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{	
				Log.d("SEND", "Button send click " + String.valueOf(isNewSupport));
				// isNewSupport is cleared once the server has created the thread.
				if(isNewSupport)
				{
					if(messageInput.getText().toString().length() != 0)
					{
						pendingMessage = messageInput.getText().toString();
						new CreateSupportTask().execute();
					}
					else
					{
						if(hasPicture)
						{
							pendingMessage = " ";
							new CreateSupportTask().execute();
						}
						else
						{
							Toast.makeText(SupportChat.this, "Silahkan isi pesan Anda", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					if(messageInput.getText().toString().length() != 0)
					{
						pendingMessage = messageInput.getText().toString();
						new SendChatTask().execute();
					}
					else
					{
						if(hasPicture)
						{
							pendingMessage = " ";
							new SendChatTask().execute();
						}
						else
						{
							Toast.makeText(SupportChat.this, "Silahkan isi pesan Anda", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		sendPictureButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(SupportChat.this);
			}
		});

		// "NULL" is compared as text, so this is a ticket the server has not created yet.
		if(supportId.equals("NULL"))
		{
			isNewSupport = true;
			
			// For a new ticket with toCs "0", nothing is loaded and no refresh listener is
			// registered; the thread first appears from CreateSupportTask's reply.
			if(toCs.equals("0"))
			{
				Log.d("REFH", "setRefreshing null id");
				refreshLayout.setRefreshing(false);
			}
			else
			{
				// For a new ticket with any other toCs, the chat is still loaded. A returned
				// record supplies supportId and clears isNewSupport, so the next send goes to the
				// existing thread.
				try
				{
					refreshLayout.setRefreshing(true);
					loadChat();
					Log.d("REFH", "setRefreshing");
				}
				catch (Exception e)
				{
					Log.d("ADD", "Exception e");
				}
				
				refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{ 
						// supportId is checked at swipe time because loadChat may already have
						// replaced "NULL".
						if(supportId.equals("NULL"))
						{
							Log.d("REFH", "setOnRefreshListener null id");
							refreshLayout.setRefreshing(false);
						}
						else
						{
							Log.d("REFH", "setOnRefreshListener");
							loadChat();
						}
					}
				});
			}
		}
		else
		{
			try
			{
				refreshLayout.setRefreshing(true);
				loadChat();
				Log.d("REFH", "setRefreshing");
			}
			catch (Exception e)
			{
				Log.d("ADD", "Exception e");
			}
			
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// A swipe while supportId is "NULL" also re-arms isNewSupport, so the next
					// send creates a ticket.
					if(supportId.equals("NULL"))
					{
						Log.d("REFH", "setOnRefreshListener null id");
						isNewSupport = true;
						refreshLayout.setRefreshing(false);
					}
					else
					{
						Log.d("REFH", "setOnRefreshListener");
						loadChat();
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		// queue stays null if loadChat never ran, for example on a new ticket with toCs "0".
		if(queue != null)
		{
			queue.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The menu refresh reloads without the "NULL" check that the swipe listener makes; either
		// Volley listener stops the spinner.
		if(item.getItemId()==R.id.action_refresh)
		{
			try
			{
				refreshLayout.setRefreshing(true);
				loadChat();
			}
			catch (Exception e)
			{
			}
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void loadChat()
	{
		// The list is emptied before the request is sent, and each successful reply refills it
		// from scratch.
		if(chatRecycler != null)
		{
			messages.clear();
		}
		
		if(queue == null)
			queue = Volley.newRequestQueue(this);
		// The JSON body carries the merchant "idm", ticket id, toCs flag and category.
		Map<String, String> params = new HashMap<String, String>();
		params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
		params.put("kodeSupport", supportId);
		params.put("toCs", toCs);
		params.put("spesialKategori", category);
		
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(SupportChat.this, MerchantHelper.complaintChatUrl), new JSONObject(params), new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					refreshLayout.setRefreshing(false);
				}
				catch (Exception e)
				{
				}
				
				try
				{
					// Only an "OK" status is parsed; any other status goes to the toast or log
					// branch below.
					if(response.getString("status").equals("OK"))
					{	
						JSONArray json_berita = response.getJSONArray("message");
						String statusInfo = response.getString("status_info");
						
						// An empty array returns before the statusInfo check and the adapter
						// rebuild, so the inputs stay as they were.
						if (json_berita.length()==0)
							return;
						
						for (int i = 0; i < json_berita.length(); i++)
						{
							try
							{
								JSONObject rec = json_berita.getJSONObject(i);

								String messageId = rec.getString("id_chat");
								String receiverId = rec.getString("id_support");
								String date = rec.getString("tanggal");
								String time = rec.getString("waktu");
								String senderId = rec.getString("dari");
								String status = rec.getString("untuk");
								String text = rec.getString("pesan");
								String imageUrl = rec.getString("gambar");
								String fileName = rec.getString("created_at");

								// Picks the recipient for later sends. If the merchant sent the
								// record, a "untuk" value that is neither the merchant nor 5
								// characters or shorter becomes toCode; otherwise the sender
								// "dari" does. For example, dari "A" and untuk "0" leave toCode
								// unchanged when the merchant is "A", while dari "B" sets toCode
								// to "B".
								if (senderId.equals(MerchantHelper.getMerchantData(SupportChat.this,  "idm")))
								{
									Log.d("CHAT", "SELF 1");
									if (status.equals(MerchantHelper.getMerchantData(SupportChat.this,  "idm"))) 
									{
										Log.d("CHAT", "SELF 2");
									}
									else
									{
										if (status.length() > 5)
										{
											toCode = status;
											Log.d("CHAT", "OTHER 1 " + toCode);
										}
									}
								}
								else
								{
									toCode =senderId;
									Log.d("CHAT", "OTHER 2 " + toCode);
								}

								// Each record overwrites supportId, so the last record's
								// "id_support" wins. Clearing isNewSupport makes the next send use
								// SendChatTask.
								supportId = receiverId;
								isNewSupport = false;

								final ChatMessage message = new ChatMessage();
								message.setMessageId(messageId);
								message.setReceiverId(receiverId);
								message.setTime(date + " " + time);
								message.setSenderId(senderId);
								message.setStatus(status);
								message.setText(text);
								message.setImageUrl(imageUrl);
								message.setFileName(fileName);
								
								messages.add(message);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						// Any status other than "OPEN" shows the status text in the input and
						// disables both send buttons; nothing in this class enables them again.
						if(statusInfo.equals("OPEN"))
						{
							Log.d("CHAT", "OPEN");
						}
						else
						{
							messageInput.setText(statusInfo);
							messageInput.setEnabled(false);
							sendButton.setEnabled(false);
							sendPictureButton.setEnabled(false);
						}

						// A new layout manager and adapter are built on every load. The scroll
						// goes to the last index, for example position 2 for 3 messages; the list
						// is never empty here because of the early return.
						chatRecycler.setLayoutManager(new LinearLayoutManager(SupportChat.this));
						ChatAdapter adapter = new ChatAdapter(messages);
						chatRecycler.setAdapter(adapter);
						chatRecycler.scrollToPosition(messages.size() - 1);
					}
					else
					{
						// A non-OK reply with toCs "1" is only logged; for any other toCs a toast
						// is shown.
						if(SupportChat.this.toCs.equals("1"))
						{
							Log.d("CS", "CS");
							Log.d("SEND", "getDataSupport " + String.valueOf(SupportChat.this.isNewSupport));
						}
						else
						{
							Toast.makeText(SupportChat.this, "data kosong", Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				try
				{
					refreshLayout.setRefreshing(false);
				}
				catch (Exception e) {}
				
				Toast.makeText(SupportChat.this, "gagal mengambil data", Toast.LENGTH_SHORT).show();
			}
		}) 
		{
			@Override
			public Map<String, String> getHeaders()
			{
				Map<String, String>  params = new HashMap<String, String>();
		        params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(SupportChat.this, "tn"));
		        
		        return params;
			}
		};
		
		// Caching is disabled, so each refresh goes to the server.
		request.setShouldCache(false);
		queue.add(request);
	}
	
	/**
	 * Posts one message, with an optional picture, to an existing ticket and then shows the thread
	 * returned in the reply.
	 */
	private class SendChatTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			LayoutInflater inflater = LayoutInflater.from(SupportChat.this);
			
			// The progress bar replaces the send button while the request runs, so it cannot be
			// tapped again during the send.
			progressBar.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(String... strings)
		{
			String multipartUrl = MerchantHelper.complaintSendChatUrl;
		   	String url = MerchantHelper.replaceBaseUrl(SupportChat.this, multipartUrl);

			HttpFormRequest request = null;
			String response = null;

			try
			{
				request = new HttpFormRequest(url, requestTag, MerchantHelper.getMerchantData(SupportChat.this, "tn"), true); 

		    	request.addFormField("custNo", MerchantHelper.getMerchantData(SupportChat.this, "idm"));
		    	request.addFormField("kodeSupport", supportId);
		    	request.addFormField("toCs", toCs);
		    	request.addFormField("spesialKategori", category);
		    	// The recipient is toCode, which loadChat may have updated from the thread's
		    	// messages.
		    	request.addFormField("to", toCode);
		    	request.addFormField("msg", pendingMessage);
		    	// The name is built as "_" + supportId + "_" + idm; for example, ticket "S12" and
		    	// merchant "M7" give "_S12_M7".
		    	request.addFormField("nameFile", "_" + supportId + "_" + MerchantHelper.getMerchantData(SupportChat.this, "idm"));
				
				if(hasPicture)
				{
					request.addFilePart("gambar", pictureFile);
				}
				else
				{
					request.addFormField("gambar", "false");
				}
				// finish returns the reply body. If an IOException occurs, response stays null and
				// onPostExecute gets null.
				response = request.finish();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			Log.d("multipartLog", "txtImageMassage: " + request.toString());
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String s)
		{
			// Runs on the main thread. The picture state is cleared whatever the outcome, so a
			// failed send also drops the chosen picture.
			super.onPostExecute(s);

			progressBar.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			
			hasPicture = false;
			pictureFile = null;
			
			picturePreviewLayout.setVisibility(View.GONE);
			
			JSONObject response = null;

			try
			{
				// A null or unparsable body is caught here and leaves response null.
				response = new JSONObject(s);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// nothing to show when the request failed or returned no valid JSON
			if (response == null)
				return;
			
			try
			{
				// The input is cleared only on "OK", so the typed text stays in place after a
				// failure.
				if(response.getString("status").equals("OK"))
				{
					messages.clear();
					messageInput.setText("");

					String statusInfo = response.getString("status_info");
					JSONArray json_berita = response.getJSONArray("message");

					if (json_berita.length()==0)
						return;

					for (int i = 0; i < json_berita.length(); i++)
					{
						try
						{
							JSONObject rec = json_berita.getJSONObject(i);

							String messageId = rec.getString("id_chat");
							String receiverId = rec.getString("id_support");
							String date = rec.getString("tanggal");
							String time = rec.getString("waktu");
							String senderId = rec.getString("dari");
							String status = rec.getString("untuk");
							String text = rec.getString("pesan");
							String imageUrl = rec.getString("gambar");
							String fileName = rec.getString("created_at");

							final ChatMessage pesan = new ChatMessage();
							pesan.setMessageId(messageId);
							pesan.setReceiverId(receiverId);
							pesan.setTime(date + " " + time);
							pesan.setSenderId(senderId);
							pesan.setStatus(status);
							pesan.setText(text);
							pesan.setImageUrl(imageUrl);
							pesan.setFileName(fileName);
							
							messages.add(pesan);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					// Unlike loadChat, a non-"OPEN" status here only shows a toast and leaves the
					// inputs enabled.
					if(statusInfo.equals("OPEN"))
					{
						Log.d("CHAT", "AMAN");
					}
					else
					{
						Log.d("CHAT", "TIDAK AMAN");
						Toast.makeText(SupportChat.this, statusInfo, Toast.LENGTH_LONG).show();
					}

					chatRecycler.setLayoutManager(new LinearLayoutManager(SupportChat.this));
					ChatAdapter adapter = new ChatAdapter(messages);
					chatRecycler.setAdapter(adapter);
					chatRecycler.scrollToPosition(messages.size() - 1);
				}
				else
				{
					Toast.makeText(SupportChat.this, "data kosong", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates the ticket with its first message, then adopts the ticket id returned by the server.
	 */
	private class CreateSupportTask extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... strings)
		{
			String multipartUrl = MerchantHelper.complaintAddUrl;
		   	String url = MerchantHelper.replaceBaseUrl(SupportChat.this, multipartUrl);

			HttpFormRequest request = null;
			String response = null;

			try
			{
				request = new HttpFormRequest(url, requestTag, MerchantHelper.getMerchantData(SupportChat.this, "tn"), true); 

		    	// Compared with SendChatTask, this form adds category, store and customer names
		    	// from local storage. Its "toCs" field carries toUser, the intent's "s_to", rather
		    	// than the toCs flag.
		    	request.addFormField("custNo", MerchantHelper.getMerchantData(SupportChat.this, "idm"));
		    	request.addFormField("kodeSupport", supportId);
		    	request.addFormField("to", toCode);
		    	request.addFormField("msg", pendingMessage);
		    	request.addFormField("nameFile", "_" + supportId + "_" + MerchantHelper.getMerchantData(SupportChat.this, "idm"));
		    	request.addFormField("kategori", category);
		    	request.addFormField("namaToko", MerchantHelper.getDatabaseString(SupportChat.this, "nama_toko"));
		    	request.addFormField("namaCustomer", MerchantHelper.getDatabaseString(SupportChat.this, "nama"));
				request.addFormField("toCs", toUser);
				request.addFormField("toNamaToko", toNamaToko);

				if(hasPicture)
				{
					request.addFilePart("gambar", pictureFile);
				}
				else
				{
					request.addFormField("gambar", "false");
				}

				response = request.finish();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			Log.d("multipartLog", "textImageMessageNewSupport: "
								+ "custNo :" + MerchantHelper.getMerchantData(SupportChat.this, "idm")
								+ " kodeSupport : " + supportId
								+ " ,to : " + toCode
								+ " ,msg : " + pendingMessage
								+ " ,nameFile : _" + supportId + "_" + MerchantHelper.getMerchantData(SupportChat.this, "idm")
								+ " ,kategori : " + category
								+ " ,namaToko : " + MerchantHelper.getDatabaseString(SupportChat.this, "nama_toko")
								+ " ,namaCustomer : " + MerchantHelper.getDatabaseString(SupportChat.this, "nama")
								+ " ,namaCustomer : " + MerchantHelper.getDatabaseString(SupportChat.this, "nama")
								+ " ,toCS : " + toUser
								+ " ,toNamaToko : " + toNamaToko
								+ " ,gambar : " + pictureFile
			);
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);

			progressBar.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			
			hasPicture = false;
			pictureFile = null;
			
			picturePreviewLayout.setVisibility(View.GONE);
			
			JSONObject response = null;

			try
			{
				response = new JSONObject(s);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// nothing to show when the request failed or returned no valid JSON
			if (response == null)
				return;
			
			try
			{
				// isNewSupport is cleared on any "OK" reply before the empty check, so later sends
				// use SendChatTask even when no records arrive.
				if(response.getString("status").equals("OK"))
				{
					isNewSupport = false;
					messages.clear();
					messageInput.setText("");

					String statusInfo = response.getString("status_info");
					JSONArray json_berita = response.getJSONArray("message");

					if (json_berita.length()==0)
						return;

					for (int i = 0; i < json_berita.length(); i++)
					{
						try
						{
							JSONObject rec = json_berita.getJSONObject(i);

							String messageId = rec.getString("id_chat");
							String receiverId = rec.getString("id_support");
							String date = rec.getString("tanggal");
							String time = rec.getString("waktu");
							String senderId = rec.getString("dari");
							String status = rec.getString("untuk");
							String text = rec.getString("pesan");
							String imageUrl = rec.getString("gambar");
							String fileName = rec.getString("created_at");

							// The ticket id is adopted from the reply, so refreshes and
							// SendChatTask target the newly created ticket.
							supportId = receiverId;
							
							final ChatMessage pesan = new ChatMessage();
							pesan.setMessageId(messageId);
							pesan.setReceiverId(receiverId);
							pesan.setTime(date + " " + time);
							pesan.setSenderId(senderId);
							pesan.setStatus(status);
							pesan.setText(text);
							pesan.setImageUrl(imageUrl);
							pesan.setFileName(fileName);
							
							messages.add(pesan);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					if(statusInfo.equals("OPEN"))
					{
						Log.d("CHAT", "AMAN");
					}
					else
					{
						Log.d("CHAT", "TIDAK AMAN");
						Toast.makeText(SupportChat.this, statusInfo, Toast.LENGTH_LONG).show();
					}

					chatRecycler.setLayoutManager(new LinearLayoutManager(SupportChat.this));
					ChatAdapter adapter = new ChatAdapter(messages);
					chatRecycler.setAdapter(adapter);
					chatRecycler.scrollToPosition(messages.size() - 1);
				}
				else
				{
					Toast.makeText(SupportChat.this, "data kosong", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		/**
		 * Shows the same progress state as SendChatTask while the create request runs.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			LayoutInflater inflater = LayoutInflater.from(SupportChat.this);
			
			progressBar.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 203 are handled here; the picture button starts the
		// cropper from this activity.
		if (requestCode == 203)
		{
			CropImageView.CropResult result = CropImage.getActivityResult(data);
			// result is null when the intent carries no crop result.
			if (resultCode == RESULT_OK && result != null)
			{
				Uri resultUri = result.getUri();
				Log.d("GAMBAR", "onActivityResult");

				try
				{
					hasPicture = true;
					// The file comes from the URI's path, and the preview below loads that same
					// file.
					pictureFile = new File(resultUri.getPath());
					picturePath = resultUri.getPath();
					
					Log.d("GAMBAR", String.valueOf(picturePath));
					Log.d("GAMBAR", String.valueOf(pictureFile));

					picturePreviewLayout.setVisibility(View.VISIBLE);
					
					picturePreviewText.setText("File gambar terpilih");

					Picasso.get().load(pictureFile).into(picturePreview);
				}
				catch (Exception e)
				{
					// On failure hasPicture is reset. pictureFile may stay set, but sends only
					// attach it while hasPicture is true.
					hasPicture = false;

					picturePreviewLayout.setVisibility(View.GONE);
					
					Log.d("GAMBAR", String.valueOf(e));
				}
			}
			else if (resultCode == 204 && result != null) 
			{
				// Result code 204 with a result logs the crop error; all other cases reach the
				// warning below.
				Log.e("SupportChat", "Crop error: ", result.getError());
			}
			else
			{
				Log.w("SupportChat", "Crop operation canceled or failed without error.");
			}
		}
	}
}
