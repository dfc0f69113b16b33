/*
 * Shows the session's documents as a tappable list and opens the reader screen for a chosen one.
 * Each time the screen resumes it reads the session's document list. A non-empty list is copied
 * into an array that backs both the adapter and the click handler; an empty or absent list shows a
 * message instead. A tap stores the document's box_id, oid and object in the session before
 * deciding whether to open it, so the next screen can read them from there.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravaria.sepiav3.model.Document;
import com.dravaria.sepiav3.model.DocumentList;

import app.alternative2.form.DocumentAdapter;
import app.alternative2.form.NfcUtils;
import app.alternative2.form.SessionState;

import logging.Logger;

public class DocumentCheck extends Activity {

	private ListView documentListView;
	private Document[] documents;

	private void showDocuments(DocumentList documentList) {
		documentListView = (ListView) findViewById(R.id.documentcheck_list);
		if (documentList != null) {

			// The array is filled in iteration order, so a tapped position indexes the same
			// document the adapter shows at that row.
			documents = new Document[documentList.documents.size()];
			int i = 0;


			for (Document document : documentList.documents) {
				documents[i] = document;
				i++;
			}

			DocumentAdapter adapter = new DocumentAdapter(this, documents);



			documentListView.setAdapter(adapter);
			documentListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							SessionState sessionState = SessionState
									.getInstance();
							sessionState
									.setDocumentId(documents[position].box_id);

							sessionState.setDocumentOid(documents[position].oid);
							sessionState.setSelectedDocument(documents[position]);

							// The session fields above are set even when the document is not
							// opened, so tapping a document with a non-zero status still changes
							// the selection.
							openDocumentIfReady(documents[position].status);

						}
					});
		} else {
			documentListView.removeAllViewsInLayout();
		}
	}

	private void openDocumentIfReady(int status) {

				// Only status 0 opens the reader; any other status leaves the tap without
				// navigation.
				if(0 == status){
					Intent i = new Intent(DocumentCheck.this, ReadDocumentActivity.class);
					DocumentCheck.this.startActivity(i);
				}



	}


	private void showMessage(String message) {
		NfcUtils.showMessage(message, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floorcheckdocument);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_floorcheckdocument, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("Load Document List", "local offline mode");
		// Null and empty lists are treated alike: both skip showDocuments and show the empty-list
		// message.
		if (SessionState.getInstance().getDocuments() != null
				&& SessionState.getInstance().getDocuments().documents.size()>0) {
			showDocuments(SessionState.getInstance().getDocuments());
		} else {
			showMessage(getResources().getString(R.string.document_load_documentlist_empty));
		}
	}

}
