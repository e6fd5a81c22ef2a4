/*
 * Runs the catalog's portal operations against a stub server started before each test: sign-in,
 * the signed-in user's folders and groups, paged searches of items, groups and users, featured
 * maps, and reading an item with its web map. Search results come back as a ResultCursor, read
 * either ten at a time with nextTenElements or by an inclusive index range with getElements.
 * Sign-in uses an https address and leaves a token in the Catalog; tests that search anonymously
 * use http. Private content is read only after the owner has signed in.
 */
package com.esri.core.internal.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.internal.net.request.JsonRequest;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Portal jobs of the catalog against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogServerTest {

	@Before
	public void startServer() {
		// Runs before every test, so each catalog and request call below is answered by the stub
		// server.
		StubServer.start();
	}

	private static List<String> titles(List<Item> items) {
		// Keeps the item order, so a test can compare the whole list as text.
		List<String> titles = new ArrayList<String>();
		for (Item item : items)
			titles.add(item.getTitle());
		return titles;
	}

	@Test
	public void signInListsFoldersItemsAndGroups() throws Exception {
		Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
		catalog.signIn("jsmith", "trail-map-7");
		List<Folder> folders = catalog.getMyContents();
		// The root folder comes first, followed by the user's named folder.
		assertEquals(2, folders.size());
		assertTrue(folders.get(0).isRootFolder());
		assertTrue(titles(folders.get(0).getItems()).contains("Survey Notes"));
		assertEquals("Projects", folders.get(1).getFolderName());
		// List.toString gives the bracketed form, so this checks the Projects folder holds exactly
		// one item.
		assertEquals("[Draft Survey]", titles(folders.get(1).getItems()).toString());
		List<String> groups = new ArrayList<String>();
		for (Group group : catalog.getMyGroups())
			groups.add(group.getTitle());
		assertTrue(groups.contains("Field Crew") && groups.contains("Planning Team"));
	}

	@Test
	public void wrongPasswordFailsSignIn() throws Exception {
		Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
		try {
			catalog.signIn("jsmith", "not-the-password");
			fail("signed in with a wrong password");
		} catch (CatalogException e) {
			// The failed sign-in surfaces as a CatalogException with a fixed message.
			assertEquals("Sign in failed", e.getMessage());
		}
		try {
			// With no token left by the failed sign-in, reading the user's content is refused with
			// an "Access denied" runtime exception.
			catalog.getMyContents();
			fail("content without a token");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Access denied"));
		}
	}

	@Test
	public void invalidTokenGetsTheTokenError() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// A token the stub server never issued; the request must fail with the token error rather
		// than return content.
		params.put("token", "0123456789abcdef");
		try {
			JsonRequest.execute("https://www.arcgis.com/sharing/content/users/jsmith", params);
			fail("accepted an unknown token");
		} catch (EsriSecurityException e) {
			assertEquals(EsriSecurityException.TOKEN_INVALID, e.getCode());
		}
	}

	@Test
	public void searchPagesThroughAllMatches() throws Exception {
		Catalog catalog = new Catalog(new URL("http://www.arcgis.com"));
		// A null query with a type filter, sorted by view count from most to least.
		ResultCursor<Item> cursor = catalog.searchItems(null, Item.ItemType.WEB_MAP, Item.SortField.NUM_VIEWS, SortOrder.DESCENDING);
		// Twelve matches read in pages of ten: a full page of 10, then the remaining 2.
		assertEquals(12, cursor.getCount());
		assertEquals(10, cursor.nextTenElements().size());
		assertEquals(2, cursor.nextTenElements().size());
		// The end index is inclusive, so 0 to count-1 covers all twelve.
		List<Item> all = cursor.getElements(0, cursor.getCount() - 1);
		HashSet<String> ids = new HashSet<String>();
		// Collecting the ids checks that no match repeats across pages; each neighbouring pair
		// must have non-increasing view counts, matching the descending sort.
		for (int i = 0; i < all.size(); i++) {
			ids.add(all.get(i).getId());
			if (i > 0)
				assertTrue(all.get(i - 1).getNumViews() >= all.get(i).getNumViews());
		}
		assertEquals(12, ids.size());
		// an end past the last match ends at the last match
		assertEquals(12, cursor.getElements(0, cursor.getCount()).size());
	}

	@Test
	public void searchWithoutMatchesIsEmpty() throws Exception {
		// A null sort field and order are accepted; no match gives a count of 0 and no further
		// elements.
		ResultCursor<Item> cursor = new Catalog(new URL("http://www.arcgis.com")).searchItems("nosuchmap", Item.ItemType.WEB_MAP, null, null);
		assertEquals(0, cursor.getCount());
		assertFalse(cursor.hasMoreElements());
	}

	@Test
	public void groupSearchAndGroupItems() throws Exception {
		Catalog catalog = new Catalog(new URL("http://www.arcgis.com"));
		ResultCursor<Group> groups = catalog.searchGroups("crew", Group.SortField.TITLE, SortOrder.ASCENDING);
		assertEquals(1, groups.getCount());
		Group crew = groups.nextElement();
		assertEquals("Field Crew", crew.getTitle());
		ResultCursor<Item> items = crew.getItems(Item.ItemType.WEB_MAP);
		// Reads every item of the group, from index 0 to count-1 inclusive.
		List<String> titles = titles(items.getElements(0, items.getCount() - 1));
		assertEquals(3, titles.size());
		// Only web maps are asked for, so "Crew Assignments" is not among the three titles.
		assertTrue(titles.contains("Incident Reports") && !titles.contains("Crew Assignments"));
	}

	@Test
	public void groupMembersAndUserSearch() throws Exception {
		Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
		catalog.signIn("akumar", "river-bend-3");
		Group planning = catalog.searchGroups("planning", null, null).nextElement();
		// The signed-in user is the group's administrator, and the only member listed is the other
		// account.
		assertEquals("akumar", planning.getAdmins().get(0).getUserName());
		assertEquals(1, planning.getMembers().size());
		assertEquals("Jane Smith", planning.getMembers().get(0).getFullName());

		// Signs up twelve accounts, walker10 through walker21, so the search below has twelve
		// matches.
		for (int i = 10; i < 22; i++) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", "walker" + i);
			params.put("password", "pw" + i);
			JsonRequest.execute("https://www.arcgis.com/sharing/community/signup", params);
		}
		ResultCursor<User> walkers = catalog.searchUsers("walker", User.SortField.USER_NAME, SortOrder.DESCENDING);
		assertEquals(12, walkers.getCount());
		// In descending name order the first page runs walker21 down to walker12, so the second
		// page holds walker11 and then walker10 at index 1.
		List<User> first = walkers.nextTenElements();
		assertEquals("walker21", first.get(0).getUserName());
		assertEquals("walker10", walkers.nextTenElements().get(1).getUserName());
		// A field-qualified query matches on the user name field alone.
		assertEquals("jsmith", catalog.searchUsers("username:jsmith", null, null).nextElement().getUserName());
	}

	@Test
	public void featuredMapsComeFromTheFeaturedGroup() throws Exception {
		ResultCursor<Item> featured = new Catalog(new URL("http://www.arcgis.com")).searchFeaturedMaps(Item.ItemType.WEB_MAP);
		assertEquals(4, featured.getCount());
		// Indices 0 to 3 inclusive cover all four featured items.
		List<Item> items = featured.getElements(0, 3);
		// unpaged results are sorted locally, newest first
		for (int i = 1; i < items.size(); i++)
			assertFalse(items.get(i - 1).getUploaded().before(items.get(i).getUploaded()));
	}

	@Test
	public void itemAndItsWebMapLayers() throws Exception {
		Catalog catalog = new Catalog(new URL("https://www.arcgis.com"));
		// Looks an item up by its id through the given catalog.
		Item item = Item.newInstance("d5e02a0c1f2b4ec399823fdd3c2fdebd", catalog);
		assertEquals("Incident Reports", item.getTitle());
		assertEquals(Item.ItemType.WEB_MAP, item.getType());
		assertNotNull(item.getExtent());
		// The thumbnail comes back as raw image bytes.
		assertTrue(item.getThumbnail().length > 100);
		// For a web map item, getData returns a parsed WebMap with its operational layers and
		// basemap.
		WebMap map = (WebMap) item.getData();
		WebMapLayer layer = map.getOperationalLayers().get(0);
		assertEquals("http://tasks.arcgis.com/ArcGIS/rest/services/Incidents/FeatureServer/0", layer.getUrl());
		assertEquals("Streets", map.getBaseMap().getTitle());
		assertTrue(map.getBaseMap().getBaseMapLayers().get(0).getUrl().endsWith("/StreetMap/MapServer"));
	}

	@Test
	public void privateItemNeedsItsOwner() throws Exception {
		try {
			// Read anonymously, the private item fails with a CatalogException that wraps the
			// service's own exception.
			Item.newInstance("a2b3c4d5e6f7408a9c0d1e2f3a4b5c6d", new Catalog(new URL("https://www.arcgis.com")));
			fail("read a private item anonymously");
		} catch (CatalogException e) {
			assertTrue(e.getCause() instanceof EsriServiceException);
		}
		Catalog owner = new Catalog(new URL("https://www.arcgis.com"));
		owner.signIn("jsmith", "trail-map-7");
		// Once the owner has signed in on a catalog, the same id reads through it.
		assertEquals("Draft Survey", Item.newInstance("a2b3c4d5e6f7408a9c0d1e2f3a4b5c6d", owner).getTitle());
	}
}
