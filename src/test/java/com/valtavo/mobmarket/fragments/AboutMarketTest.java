/*
 * Opens the About screen, the fourth entry of the left menu, against a server from AppHarness,
 * then checks its contact views, its map fragment and the intents its taps start. setUp clicks the
 * menu and idles the main looper so the fragment transaction has run before any test looks up the
 * content frame. Each test reads views through view, which searches the fragment currently in the
 * content frame.
 */
package com.valtavo.mobmarket.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.mobmarket.AppHarness;
import com.valtavo.mobmarket.spmarket.FragmentChangeActivity;
import com.valtavo.mobmarket.spmarket.R;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AboutMarketTest {

	/**
	 * The project address the tests compare against verbatim and from which the geo and navigation
	 * URIs are built.
	 */
	private static final String ADDRESS = "Rua das Flores, 100 - Centro";

	private StandInServer server;
	private FragmentChangeActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		activity = AppHarness.startApp().get();
		ListView menu = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsAddressPhoneAndEmail() {
		TextView address = view(R.id.textview_address);
		assertEquals(ADDRESS, address.getText().toString());
		// The address text carries exactly one underline span over its whole length.
		assertEquals(1, ((Spanned) address.getText()).getSpans(0, ADDRESS.length(), UnderlineSpan.class).length);

		TextView phone = view(R.id.textview_phone1);
		assertEquals("+55 11 5555-0100", phone.getText().toString());
		// The phone number is a link whose URL is the number with a tel: prefix.
		URLSpan[] links = ((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("tel:+55 11 5555-0100", links[0].getURL());

		assertEquals("contato@mercado.example", view(R.id.textview_email).getText().toString());
	}

	@Test
	public void mapOfProjectPositionIsInMapContainer() {
		Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
		assertTrue(map instanceof MiniMapFragment);
		// The map fragment's view sits directly inside the map container.
		assertEquals(R.id.map_container, ((View) map.getView().getParent()).getId());
	}

	@Test
	public void leavingAboutTakesItsMapAlong() {
		((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeMarketFragment);
		// Going back to Home removes the map fragment from its container as well.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map_container));
	}

	@Test
	public void tappingAddressOpensGeoIntent() {
		view(R.id.textview_address).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The geo URI holds the project's coordinates, then the address as the query, unencoded.
		assertEquals("geo:-23.55052,-46.633308?q=" + ADDRESS, intent.getData().toString());
	}

	@Test
	public void directionsButtonOpensNavigationToAddress() {
		RoboMenu menu = new RoboMenu(activity);
		// Builds the options menu into a RoboMenu through the activity's panel callbacks, so the
		// directions item exists and can be selected.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_get_directions));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Spaces in the address become '+', while commas and the hyphen stay as they are.
		assertEquals("google.navigation:q=Rua+das+Flores,+100+-+Centro", intent.getData().toString());
	}

	private TextView view(int id) {
		return (TextView) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
	}
}
