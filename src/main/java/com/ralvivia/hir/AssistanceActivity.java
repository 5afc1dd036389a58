/*
 * Runs the support screen and the FAQ inside one activity by swapping content views. showPage
 * installs a page, wires its nav bar and records it in m_currentPage, which onBackPressed reads to
 * step from an answer to the FAQ, then to the support page, then to finish. showFaqPage builds the
 * FAQ view once, addFaqSection fills it from paired question and answer string arrays, and
 * m_faqPage keeps it so later visits reuse it. The phone number, email address and subtitle depend
 * on isCanada.
 */
package com.ralvivia.hir;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.hir.manager.TrackingManager;

import java.util.Locale;

/**
 * Support screen: call or email customer service, the FAQ and About. The FAQ page lists the
 * faq_* arrays in three sections that open and close; a question opens its answer. The pages
 * share this activity and back steps from the answer to the FAQ to the support page.
 */
public class AssistanceActivity extends Activity {

	protected static final String TAG = "AssistanceActivity";

	/**
	 * Back navigation compares the current page against these two views; an answer page is never
	 * stored, so it is recognised by matching neither.
	 */
	private View m_supportPage;
	private View m_faqPage;
	private View m_currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_supportPage = showPage(R.layout.assistance, getString(R.string.support));
		((TextView) findViewById(R.id.assistance_title_text)).setText(
				isCanada() ? R.string.support_subtitle_CA : R.string.support_subtitle);

		findViewById(R.id.assist_boxbutton1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TrackingManager.getInstance().trackClick("CONTACT US", "SUPPORT");
				String phone = getString(isCanada() ? R.string.support_phone_number_CA : R.string.support_phone_number);
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
		findViewById(R.id.assist_boxbutton2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFaqPage();
			}
		});
		findViewById(R.id.assist_boxbutton4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TrackingManager.getInstance().trackClick("EMAIL", "SUPPORT");
				String email = getString(isCanada() ? com.ralvivia.hondalink.R.string.support_email_ca
						: com.ralvivia.hondalink.R.string.support_email);
				// A mailto: URI with ACTION_SENDTO offers only apps that handle email.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
			}
		});
		findViewById(R.id.assist_boxbutton3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AssistanceActivity.this, AboutAppActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		// Records a SUPPORT page load on every resume, whichever page is showing.
		TrackingManager.getInstance().trackPageLoad("SUPPORT", "SUPPORT", "CONTENT");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (m_currentPage == m_supportPage) {
			finish();
		} else if (m_currentPage == m_faqPage) {
			showPage(m_supportPage, getString(R.string.support));
		} else {
			// Any other page is an answer page, so back returns to the kept FAQ view, with its
			// sections still open or closed as they were left.
			showPage(m_faqPage, getString(R.string.faq));
		}
	}

	private boolean isCanada() {
		// A country saved under "countryCode" wins; without one the device locale's country is
		// used, e.g. locale en_CA with nothing saved gives "CA", so true.
		return getSharedPreferences(HIR.SHARED_PREFS_NAME, MODE_PRIVATE)
				.getString("countryCode", Locale.getDefault().getCountry()).equalsIgnoreCase("CA");
	}

	private View showPage(int layout, String title) {
		// Inflated without a parent because it becomes the whole content view.
		return showPage(getLayoutInflater().inflate(layout, null), title);
	}

	/** Shows a page with the nav bar's back button and title; the right button is not used. */
	private View showPage(View page, String title) {
		setContentView(page);
		m_currentPage = page;
		// These lookups run after setContentView, so they find the nav views of the page just
		// installed; every page layout must contain navRight, navLeftButton and navTitle.
		findViewById(R.id.navRight).setVisibility(View.GONE);
		findViewById(R.id.navLeftButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.navTitle);
		titleText.setText(title);
		titleText.setVisibility(View.VISIBLE);
		return page;
	}

	private void showFaqPage() {
		TrackingManager.getInstance().trackPageLoad("FAQ", "SUPPORT", "CONTENT");
		// Reusing the built view keeps addFaqSection from adding each question row a second time.
		if (m_faqPage != null) {
			showPage(m_faqPage, getString(R.string.faq));
			return;
		}
		m_faqPage = showPage(R.layout.assistance_faq, getString(R.string.faq));
		addFaqSection(R.id.faq_contents_layout1, R.id.faq_dropdown_item_1, R.string.login,
				R.array.faq_login_questions, R.array.faq_login_answers);
		addFaqSection(R.id.faq_contents_layout2, R.id.faq_dropdown_item_2, R.string.aha,
				R.array.faq_aha_questions, R.array.faq_aha_answers);
		addFaqSection(R.id.faq_contents_layout3, R.id.faq_dropdown_item_3, R.string.contact_us,
				R.array.faq_contact_questions, R.array.faq_contact_answers);
	}

	/** Adds a closed section: its header toggles the question rows below it. */
	private void addFaqSection(int sectionId, int headerId, int title, int questionsId, int answersId) {
		final LinearLayout section = (LinearLayout) findViewById(sectionId);
		final View header = section.findViewById(headerId);
		((TextView) header.findViewById(R.id.faq_dropdown_text)).setText(title);
		final String[] questions = getResources().getStringArray(questionsId);
		final String[] answers = getResources().getStringArray(answersId);
		// Questions and answers pair by index, so the answers array needs at least as many entries
		// as questions; each row starts hidden, which is the closed section.
		for (int i = 0; i < questions.length; i++) {
			// Inflating against section with attach false gives the row the section's layout
			// params; addView below attaches it.
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.faq_item, section, false);
			item.setText(questions[i]);
			item.setVisibility(View.GONE);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The answer page is freshly inflated on each tap, so the question and answer
					// views are looked up on it after showPage.
					showPage(R.layout.assistance_faq_detail, getString(R.string.faq));
					((TextView) findViewById(R.id.assistance_faq_title_text)).setText(questions[index]);
					((TextView) findViewById(R.id.assistance_faq_detail_text)).setText(answers[index]);
				}
			});
			section.addView(item);
		}
		header.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Child 0 is the header, so the rows are children 1 and on, and the first row's
				// visibility sets the direction: all hidden gives open true, every row shown and
				// the arrow turned 180 degrees; a second tap hides them and turns it back to 0.
				boolean open = section.getChildAt(1).getVisibility() != View.VISIBLE;
				for (int i = 1; i < section.getChildCount(); i++) {
					section.getChildAt(i).setVisibility(open ? View.VISIBLE : View.GONE);
				}
				header.findViewById(R.id.faq_dropdown_image).setRotation(open ? 180 : 0);
			}
		});
	}
}
