/*
 * Runs an account flow chosen by the launching intent's ACCOUNT_ACTION extra: a terms-of-use
 * screen that signs up the username and password already in the intent, or a form whose fields
 * become a new-account request. Both paths build a URL-encoded POST in postForm, show progress
 * dialog 0, and hand the request to an ArcGISRequestRunner with this activity as the
 * ResponseHandler. handleResponse then closes the dialog, reads the reply body as text and parses
 * it as JSON. The activity finishes with RESULT_OK plus the username and password, or with
 * RESULT_CANCELED, sometimes carrying an ACCOUNT_ERROR_MESSAGE extra.
 */
package com.esri.android.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class ArcGISAccountActivity extends Activity implements ResponseHandler {

    /**
     * The launching intent, kept from onCreate so registerAccount can read its username and
     * password extras later.
     */
    private Intent intent;
	private String accountAction;
	private ProgressDialog progressDialog;
	LinearLayout tosButtons;
	private Context context;
	private String username;
	private String password;
	/**
	 * Set only on the form path and null on the register path, which is why handleResponse checks
	 * it before re-enabling it.
	 */
	private Button submitButton;
	
	/**
	 * Decides the result from a sign-up reply. If the first field of the top-level object is named
	 * "success", the result is OK. Otherwise the result is canceled, carrying the last "message"
	 * text found. The finally block finishes the activity on every path, including the early
	 * return for null input and parse errors. When either of those happens before setResult, no
	 * result is set here.
	 */
	private void handleJsonResponse(String jsonResponseIn) {
		JsonParser jp = null;
		try {
			// create a JsonParser instance
			JsonFactory f = new JsonFactory();
			if (jsonResponseIn == null) {
				return;
			}
			jp = f.createJsonParser(jsonResponseIn);
			// move to the start of the object
			jp.nextToken();
			// move to the first field name
			jp.nextToken();

			if ("success".equals(jp.getCurrentName())) {
				// create an intent to store the username and password
				Intent intent = new Intent();
				intent.putExtra("ACCOUNT_USERNAME", this.username);
				intent.putExtra("ACCOUNT_PASSWORD", this.password);
				this.setResult(RESULT_OK, intent);
			} else {

				String errorMessage = "";
				// Walks tokens until an END_OBJECT or the end of input, and a nested object's
				// close also stops it. Example: for {"error":{"code":400,"message":"Taken"}} the
				// loop enters the nested object, meets the "message" field, steps onto its value
				// to read "Taken", then stops at the nested END_OBJECT. With several message
				// fields the last one wins, and with none the extra is an empty string.
				while (jp.nextToken() != JsonToken.END_OBJECT
						&& jp.getCurrentToken() != null) {
					if ("message".equals(jp.getCurrentName())) {
						jp.nextToken();
						errorMessage = jp.getText();
					}
				}

				Intent intent = new Intent();
				intent.putExtra("ACCOUNT_ERROR_MESSAGE", errorMessage);
				this.setResult(RESULT_CANCELED, intent);

			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (jp != null) {
					jp.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.finish();
		}
	}

	
	/**
	 * Builds a form-encoded POST and starts it; the reply arrives later in handleResponse. If the
	 * entity cannot be built, the error is logged and the request is still sent without a body.
	 */
	private void postForm(String url, List<NameValuePair> nameValuePairs) {

		HttpPost request = new HttpPost(url);

		try {
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
					nameValuePairs);
			// This sets the entity's Content-Encoding value only; it does not change how the pairs
			// were encoded.
			urlEncodedFormEntity.setContentEncoding("latin-1");
			request.setEntity(urlEncodedFormEntity);
			request.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
		} catch (IOException ex) {
			Log.e("ArcGISAccountActivity", ex.getMessage(), ex);
		}

		ArcGISRequestRunner httpRequestRunner = new ArcGISRequestRunner(this);
		// Dialog id 0 is the progress dialog built in onCreateDialog. handleResponse discards it
		// with removeDialog(0), so each request gets a fresh one.
		this.showDialog(0);
		httpRequestRunner.executeRequest(request, this);

	}

	
	/**
	 * Read the text for the terms of use from the raw resource.
	 * 
	 * @return the text for the terms of use.
	 */
	private String readTermsText() {
		// Copies the raw terms resource into memory one byte at a time; on a read error the bytes
		// read so far are returned. toString decodes them with the platform default charset.
		InputStream is = this.getResources().openRawResource(R.raw.arcgis_online_terms_of_use);

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		try {
			ch = is.read();
			while (ch != -1) {
				bytestream.write(ch);
				ch = is.read();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytestream.toString();
	}
	
	/**
	 * Register path: posts the credentials from the launching intent to the sign-up endpoint,
	 * asking for a JSON reply with f=json. Storing them in fields lets handleJsonResponse return
	 * them in the result intent.
	 */
	public final void registerAccount() {

		// collect the username and password
		this.username = intent.getStringExtra("ACCOUNT_USERNAME");
		this.password = intent.getStringExtra("ACCOUNT_PASSWORD");

		String url = "https://www.arcgis.com/sharing/community/signup";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("f", "json"));
		nameValuePairs.add(new BasicNameValuePair("username",
				this.username));
		nameValuePairs.add(new BasicNameValuePair("password", this.password));

		postForm(url, nameValuePairs);
	}

	@Override
	public final void handleResponse(HttpResponse httpResponseIn) {

		// The dialog is closed before anything else, so it goes away on every outcome, including a
		// null response.
		removeDialog(0);

		if (httpResponseIn == null) {
			// The request failed: cancel as for a reply without a status.
			setResult(RESULT_CANCELED);
			this.finish();
			return;
		}

		String jsonResponse = null;

		try {
			// Read the response data.
			HttpEntity entity = httpResponseIn.getEntity();
			// A missing entity or an IOException while reading leaves jsonResponse null, and both
			// branches below treat that as a failed reply. readLine drops line breaks, so each
			// line is rejoined with "\n", which JSON parsing ignores.
			if (entity != null) {
				InputStream instream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(instream), 1024);
				StringBuilder builder = new StringBuilder();

				String line;
				try {
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
				} finally {
					reader.close();
				}
				jsonResponse = builder.toString();
			}
		} catch (IOException e) {
			// an unreadable response is handled as no response
		}

		// Uses the same action test as onCreate: sign-up replies go to handleJsonResponse, form
		// replies are judged by their "status" member.
		if ("ACCOUNT_ACTION_REGISTER".equals(this.accountAction)) {

			Button acceptButton = (Button) findViewById(R.id.ags_online_tos_accept);
			acceptButton.setEnabled(true);

			handleJsonResponse(jsonResponse);

		}
		  else {
			  
			  if (this.submitButton!=null)
				  this.submitButton.setEnabled(true);
			  
			  ObjectMapper mapper = new ObjectMapper();
			  Map<String, String> resultMap = null;
			  try {
				  if (jsonResponse != null) {
					  // The reply is read as a generic Object and cast to a map, so top-level
					  // members such as "status" and "errormessage" are looked up by name. A parse
					  // error leaves resultMap null, which ends in the plain RESULT_CANCELED
					  // branch.
					  resultMap = (Map<String, String>) mapper.readValue(jsonResponse, Object.class);
				  }
			  } catch (JsonParseException e) {
					e.printStackTrace();
			  } catch (JsonMappingException e) {
					e.printStackTrace();
			  } catch (IOException e) {
					e.printStackTrace();
			  }
			  // Three outcomes: "success" returns the username and password with RESULT_OK,
			  // "error" returns the "errormessage" member as ACCOUNT_ERROR_MESSAGE, and any other
			  // or missing status cancels with no extras.
			  String status = resultMap != null ? resultMap.get("status") : null;
		      if ("success".equals(status)) {
		    	// Create an intent to store the username and password
				  Intent intent = new Intent();
				  intent.putExtra("ACCOUNT_USERNAME", this.username);
				  intent.putExtra("ACCOUNT_PASSWORD", this.password);
				  
				  setResult(RESULT_OK, intent);
				  this.finish();
				  
		      } else if ("error".equals(status)) {
 				  String errorMessage = resultMap.get("errormessage");
				  
				  // Create an intent to store the error message
				  Intent intent = new Intent();
				  intent.putExtra("ACCOUNT_ERROR_MESSAGE", errorMessage);
				  setResult(RESULT_CANCELED, intent);
				  this.finish();
				  
			  } else {
				  setResult(RESULT_CANCELED);
				  this.finish();
			  }
		}
	}

	
	/**
	 * Finishes without calling setResult, so the caller receives the activity's default result,
	 * RESULT_CANCELED.
	 */
	public final void cancelAccount() {
		this.finish();
	}
	
	/**
	 * Checks the form fields in screen order and stops at the first empty one with a toast naming
	 * it, so one tap shows at most one message. Each else block encloses every later check, which
	 * is why the method ends in a run of closing braces. The post is built only once every field,
	 * the answer included, is filled. Values travel through a DeviceInfo instance and are read
	 * back by field when the pairs are built.
	 */
	public final void submitRegistration() {
		DeviceInfo deviceInfo = new DeviceInfo();
		 
		Resources resources = getResources();
		String fieldEmptyErrorMessage = resources.getString(R.string.field_cannot_be_empty);
        EditText firstNameEntry = ((EditText) findViewById(R.id.firstNameEntry));
        String firstName=firstNameEntry.getText().toString();
        if (firstName == null || "".equals(firstName)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.first_name)
				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_SHORT).show();
         	return; 
        } else {
          	deviceInfo.carrier=firstName;
        
        EditText lastNameEntry = ((EditText) findViewById(R.id.lastNameEntry));
        String lastName = lastNameEntry.getText().toString();
        if (lastName == null || "".equals(lastName)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.last_name)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
         } else {
           	deviceInfo.model=lastName;

        EditText organizationEntry = ((EditText) findViewById(R.id.organizationEntry));
        String organization = organizationEntry.getText().toString();
        if (organization == null || "".equals(organization)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.organization)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
           	deviceInfo.manufacturer=organization;

        EditText emailEntry = ((EditText) findViewById(R.id.emailEntry));
        String email = emailEntry.getText().toString();
        if (email == null || "".equals(email)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.email)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
         	deviceInfo.osVersion=email;

		EditText phoneNumberEntry = ((EditText) findViewById(R.id.phoneNumberEntry));
        String phoneNumber = phoneNumberEntry.getText().toString();
        if (phoneNumber == null || "".equals(phoneNumber)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.phone_number)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
           	deviceInfo.screenSize=phoneNumber;

         EditText usernameEntry = ((EditText) findViewById(R.id.usernameEntry));
        String username = usernameEntry.getText().toString();
        if (username == null || "".equals(username)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.username)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
           	deviceInfo.buildId = username;
           	// The username and password fields are set as soon as their checks pass, even if a
           	// later field turns out empty; handleResponse returns them on success.
           	this.username = username;

        EditText passwordEntry = ((EditText) findViewById(R.id.passwordEntry));
        String password = passwordEntry.getText().toString();
        if (password == null || "".equals(password)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.password)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
          	deviceInfo.userAgent=password;
          	this.password = password;
          	
        EditText confirmPasswordEntry = ((EditText) findViewById(R.id.confirmationPasswordEntry));
        String confirmPassword = confirmPasswordEntry.getText().toString();
        if (confirmPassword == null || "".equals(confirmPassword)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.confirm_password)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
          	deviceInfo.locale=confirmPassword;	

        Spinner identifyQuestionSpinner = (Spinner) findViewById(R.id.identifyQuestionSpinner);
        // Locate the spinner
        final String items[] = resources.getStringArray(R.array.identity_questions_array);
        // The question chosen so far, with ID position + 1; the listener reports any later selection.
        deviceInfo.appName=String.valueOf(identifyQuestionSpinner.getSelectedItemPosition() + 1);
        // Needs a selection: with nothing selected the position is -1, which is not a valid index
        // into items. The question ID is one-based, so position 0 is sent as "1" with items[0] as
        // its text.
        deviceInfo.packageName=items[identifyQuestionSpinner.getSelectedItemPosition()];
        // Set a Listener for the spinner
        identifyQuestionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(deviceInfo, items));

        EditText identifyAnswerEntry = ((EditText) findViewById(R.id.identifyAnswerEntry));
        String identifyAnswer = identifyAnswerEntry.getText().toString();
        if (identifyAnswer == null || "".equals(identifyAnswer)) {
         	Toast.makeText(getApplicationContext(), resources.getString(R.string.answer)
 				+ " " + fieldEmptyErrorMessage, Toast.LENGTH_LONG).show();
          	return; 
        } else {
          	deviceInfo.appVersion=identifyAnswer;

          	// Stays disabled until the reply arrives; handleResponse's form branch enables it
          	// again.
          	this.submitButton.setEnabled(false);
        	String url = "https://accounts.example/1.0/accounts";
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		nameValuePairs.add(new BasicNameValuePair("firstName", deviceInfo.carrier));
    		nameValuePairs.add(new BasicNameValuePair("lastName", deviceInfo.model));
    		nameValuePairs.add(new BasicNameValuePair("organization", deviceInfo.manufacturer));
    		nameValuePairs.add(new BasicNameValuePair("email", deviceInfo.osVersion));
    		nameValuePairs.add(new BasicNameValuePair("phoneNumber", deviceInfo.screenSize));
    		nameValuePairs.add(new BasicNameValuePair("username", deviceInfo.buildId));
    		nameValuePairs.add(new BasicNameValuePair("password", deviceInfo.userAgent));
    		nameValuePairs.add(new BasicNameValuePair("confirmationPassword", deviceInfo.locale));
    		nameValuePairs.add(new BasicNameValuePair("identifyQuestion", deviceInfo.packageName));
    		nameValuePairs.add(new BasicNameValuePair("identifyQuestionID", deviceInfo.appName));
    		nameValuePairs.add(new BasicNameValuePair("identifyAnswer", deviceInfo.appVersion));
    		// These four pairs carry whatever the DeviceInfo instance already holds; this method
    		// does not set them.
    		nameValuePairs.add(new BasicNameValuePair("ipAddress", deviceInfo.ipAddress));
    		nameValuePairs.add(new BasicNameValuePair("apiKey", deviceInfo.productKey));
    		nameValuePairs.add(new BasicNameValuePair("appID", deviceInfo.licenseKey));
    		nameValuePairs.add(new BasicNameValuePair("languageCode", deviceInfo.countryCode));

    		postForm(url, nameValuePairs);
        }
        }
        }
        }
        }
        }
        }
        }
        }
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.context=this;
		
		// On the register path, this intent's ACCOUNT_USERNAME and ACCOUNT_PASSWORD extras supply
		// the sign-up credentials.
		this.intent = this.getIntent();
		this.accountAction = intent
				.getStringExtra("ACCOUNT_ACTION");

		// Only the exact value "ACCOUNT_ACTION_REGISTER" selects the terms-of-use screen; a
		// missing or different action shows the account form. handleResponse repeats this test to
		// choose how the reply is parsed, so the two must stay in step.
		if ( this.accountAction != null && 
		 	"ACCOUNT_ACTION_REGISTER".equals(this.accountAction) ) {
			setContentView(R.layout.arcgisaccount_register);

			this.tosButtons = (LinearLayout) findViewById(R.id.llTOSButtons);

			WebView webView = (WebView) findViewById(R.id.webview);
			webView.setWebViewClient(new AccountWebViewClient(this));
			String htmlText = readTermsText();
			webView.loadData(htmlText, "text/html", "utf-8");

			Button acceptButton = (Button) findViewById(R.id.ags_online_tos_accept);
			acceptButton
					.setOnClickListener(new ArcGISAccountTosAcceptListener(this));

			Button cancelButton = (Button) findViewById(R.id.ags_online_tos_deny);
			cancelButton.setOnClickListener(new ArcGISAccountClickListener(this));
		} else {
			setContentView(R.layout.arcgisaccount_create);
		
			this.submitButton = (Button) findViewById(R.id.submitBtn);
			this.submitButton.setOnClickListener(new ArcGISAccountSubmitClickListener(this));
        }
		
	}

	/**
	 * Id 0 builds a new indeterminate progress dialog showing the loading string. Any other id
	 * returns the last one built, which is null before the first id-0 call.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setTitle("");
			this.progressDialog.setMessage(this.getResources().getString(R.string.loading));
			result = progressDialog;
			break;
		default:
			result = this.progressDialog;
			break;
		}
		return result;
	}
	
}
