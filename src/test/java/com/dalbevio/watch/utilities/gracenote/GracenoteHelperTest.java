/*
 * Checks film metadata lookups and reply parsing against a GracenoteServer started once for the
 * whole class. Tests call GracenoteHelper where it has a method, and otherwise the
 * IGraceNoteGateway taken from the helper's proxy. Each lookup goes through content, which runs
 * the call via TestServer.call, requires NO_ERROR and returns the parsed object for the test to
 * cast. Two tests need no server: one builds the contributor cache tables in an in-memory database
 * to check a delete, and one parses a reply that carries an extra rating element.
 */
package com.dalbevio.watch.utilities.gracenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalbevio.database.tablebuilders.gracenote.ContributorTableBuilder;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.datatypes.gracenote.Response;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWorks;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributorType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IEntry;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.interfaces.IGraceNoteGateway;
import com.dalbevio.stubs.gracenote.GracenoteServer;
import com.dalbevio.watch.TestServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The film metadata lookups (GracenoteHelper, and IGraceNoteGateway where the helper has no call)
 * against the Gracenote and IVA stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GracenoteHelperTest {

    /**
     * Shared by every test: startServer starts it before the first and stopServer stops it after
     * the last.
     */
    private static GracenoteServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new GracenoteServer();
        sServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private static IGraceNoteGateway gateway() {
        // Fetched again on every call, from the helper's proxy for the current application.
        return GracenoteHelper.getGatewayProxy(getApplication()).getGraceNoteGateway();
    }

    /** Runs the call through TestServer.call; returns the content of its result. */
    private static Object content(TestServer.GatewayCall call) {
        ITaskResultSummary result = TestServer.call(call);
        // Any other result fails the test here, so callers can cast the content directly.
        assertEquals(Constants.TaskResult.NO_ERROR, result.getTaskResult());
        return result.getContent();
    }

    @Test
    public void seasonFamilyChainsSeasonSeriesAndFirstEpisode() throws Exception {
        // One helper call returns season, series and first episode together for a season id.
        SeasonFamily family = (SeasonFamily) content(cb -> GracenoteHelper.getSeasonFamily(getApplication(), "GN-SN-110", cb));
        assertEquals(1, family.getSeason().getSeasonNum());
        assertEquals("Harbour Lights", family.getSeries().getTitle());
        assertEquals("The Keeper Arrives", family.getEpisode().getTitle());
        assertEquals(1, family.getEpisode().getEpisodeNumber());
    }

    @Test
    public void searchByTitleFindsMatchingWorkAndNothingForNoMatch() throws Exception {
        XmlResponse found = (XmlResponse) content(cb -> gateway().doGraceNoteSearch("keeper", "en", GraceNoteDataType.AV_WORK, null, cb, getApplication()));
        // The search reply wraps a Response whose first element is the list of works.
        IAvWorks works = (IAvWorks) ((Response) found.getResponse().get(0)).getResponse().get(0);
        assertEquals(1, works.size());
        assertEquals("The Keeper Arrives", works.get(0).getTitle());

        XmlResponse none = (XmlResponse) content(cb -> gateway().doGraceNoteSearch("zebra", "en", GraceNoteDataType.AV_WORK, null, cb, getApplication()));
        // A search with no match still succeeds, with an empty inner list rather than an error.
        assertTrue(((Response) none.getResponse().get(0)).getResponse().isEmpty());
    }

    @Test
    public void avWorkById() throws Exception {
        IAvWork work = (IAvWork) content(cb -> gateway().getGraceNoteAVWorkItemById("GN-AV-200", "en", cb, getApplication()));
        assertEquals("Night Crossing", work.getTitle());
        assertEquals(102, work.getDuration());
        // Persons are looked up by their role type, here Director.
        assertEquals("Tomas Brenn", work.getPersonsByType("Director").get(0).getName());
        // The work must carry an image for the medium geometry.
        assertNotNull(work.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry()));
    }

    @Test
    public void contributorParsed() throws Exception {
        IContributor contributor = (IContributor) content(cb -> GracenoteHelper.getContributor(getApplication(), "GN-CT-300", cb));
        assertEquals("Mara Quinlan", contributor.getName());
        // Birth date and birth place are both keyed by the BIRTH event type.
        assertEquals("1974-03-02", contributor.getDates().get(IContributorType.ContributorEventType.BIRTH));
        assertEquals("Galway, Ireland", contributor.getPlaces().get(IContributorType.ContributorEventType.BIRTH));
        // The first mediagraphy of the contributor lists three works.
        assertEquals(3, contributor.getMediagraphies().get(0).getWorks().size());
    }

    @Test
    public void deletingACachedContributorDeletesTheRowsThatNameIt() {
        // create(null) opens an in-memory database, so the test needs no server and leaves no file
        // behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ContributorTableBuilder builder = new ContributorTableBuilder(new UriMatcher(UriMatcher.NO_MATCH), getApplication());
        builder.createTables(db);
        // Tables and triggers are built in two separate builder steps, and both are needed before
        // the delete below.
        builder.createTiggers(db);
        db.execSQL("INSERT INTO gnContributor (_id, name) VALUES ('GN-CT-300', 'Mara Quinlan')");
        db.execSQL("INSERT INTO gnPlaces (parentId, parentType, value) VALUES ('GN-CT-300', 'contributor', 'Galway, Ireland')");
        // Deleting the contributor by id removes one row, and the place row that names it through
        // parentId must go with it.
        assertEquals(1, db.delete("gnContributor", "_id = ?", new String[] {"GN-CT-300"}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "gnPlaces"));
    }

    @Test
    public void sceneDataById() throws Exception {
        IAvWork work = (IAvWork) content(cb -> GracenoteHelper.getSceneData(getApplication(), "GN-AV-111", cb));
        assertEquals(3, work.getScenes().size());
        assertEquals("The Lamp Room", work.getScenes().get(1).getTitle());
        // Index 1 is the second scene in reply order, with offset 420.
        assertEquals(420, work.getScenes().get(1).getOffset());
    }

    @Test
    public void sceneDataByUrl() throws Exception {
        // The scene URL comes from the work fetched by id, so the by-URL call follows the link the
        // server itself hands out.
        String url = ((IAvWork) content(cb -> gateway().getGraceNoteAVWorkItemById("GN-AV-111", "en", cb, getApplication()))).getSceneDataURL();
        IAvWork work = (IAvWork) content(cb -> GracenoteHelper.getSceneDataByURL(getApplication(), url, cb));
        assertEquals("Arrival", work.getScenes().get(0).getTitle());
    }

    @Test
    public void urlGetGivesImageUrls() throws Exception {
        // Both ids go in one request for the LARGE image type and yield two works; the second must
        // carry a LARGE image URI.
        IAvWorks works = (IAvWorks) content(cb -> GracenoteHelper.getURLGet(getApplication(), Arrays.asList("GN-AV-111", "GN-AV-200"),
                GraceNoteURLGetMode.AV_WORK_IMAGE, Collections.singletonList(GraceNoteImageType.LARGE), false, cb));
        assertEquals(2, works.size());
        assertNotNull(works.get(1).getImageUriByGeometry(Constants.ImageGeometry.LARGE.getGeometry()));
    }

    @Test
    public void ratingWithAnElementTheAppDoesNotReadStillParses() throws Exception {
        // The app does not read DESCRIPTOR; parsing must pass over it and still keep the title and
        // the rating code.
        Response response = Response.parse("<RESPONSES><RESPONSE STATUS=\"OK\"><AV_WORK><GN_ID>GN-AV-200</GN_ID>"
                + "<TITLE>Night Crossing</TITLE><RATING><SYSTEM>MPAA</SYSTEM><CODE>PG</CODE><DESCRIPTOR>Peril</DESCRIPTOR>"
                + "</RATING></AV_WORK></RESPONSE></RESPONSES>", getApplication());
        IAvWork work = ((IAvWorks) response.getResponse().get(0)).get(0);
        assertEquals("Night Crossing", work.getTitle());
        assertEquals("PG", work.getRatings().get(0).getCode());
    }

    @Test
    public void ivaEntryParsed() throws Exception {
        // The lookup uses a publish id, and its single entry echoes that id.
        IIVA iva = (IIVA) content(cb -> GracenoteHelper.getIVA(getApplication(), "5550111", cb));
        assertEquals(1, iva.getEntries().size());
        IEntry entry = iva.getEntries().get(0);
        assertEquals("5550111", entry.getPublishId());
        assertEquals("Harbour Lights - Trailer", entry.getDisplayTitle());
        assertNotNull(entry.getImageURL());
        // The trailer URL is built with the application context and must carry the customer id
        // parameter.
        assertTrue(entry.getTrailerURL(getApplication()).contains("&customerid=watch-customer&e="));
    }
}
