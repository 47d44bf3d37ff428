package com.dalbevio.watch.utilities.gracenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalbevio.database.GraceNoteContentProvider;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.datatypes.gracenote.Response;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWork;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IAvWorks;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributor;
import com.dalbevio.engine.interfaces.datatypes.gracenote.IContributorType;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeason;
import com.dalbevio.engine.interfaces.datatypes.gracenote.ISeries;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IEntry;
import com.dalbevio.engine.interfaces.datatypes.gracenote.iva.IIVA;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.UICallbackBuilder;
import com.dalbevio.gateway.enums.GraceNoteDataType;
import com.dalbevio.gateway.enums.GraceNoteImageType;
import com.dalbevio.gateway.enums.GraceNoteURLGetMode;
import com.dalbevio.gateway.interfaces.IGraceNoteGateway;
import com.dalbevio.stubs.gracenote.GracenoteServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The film metadata lookups (GracenoteHelper, and IGraceNoteGateway where the helper has no call)
 * against the Gracenote and IVA stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GracenoteHelperTest {

    private static GracenoteServer sServer;

    interface Call {
        void start(Context context, UICallbackBuilder.UICallback callback) throws Exception;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new GracenoteServer();
        sServer.start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    private static IGraceNoteGateway gateway(Context context) {
        return GracenoteHelper.getGatewayProxy(context).getGraceNoteGateway();
    }

    /** Starts the call and runs the main looper until its result is posted back; returns the content. */
    private static Object content(Call call) throws Exception {
        final ITaskResultSummary[] result = new ITaskResultSummary[1];
        call.start(RuntimeEnvironment.getApplication(), new UICallbackBuilder().withOnPostExecuteCallbackEvent(r -> result[0] = r).build());
        for (long deadline = System.currentTimeMillis() + 30000; result[0] == null && System.currentTimeMillis() < deadline;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no result before the deadline", result[0]);
        assertEquals(Constants.TaskResult.NO_ERROR, result[0].getTaskResult());
        return result[0].getContent();
    }

    @Test
    public void seasonFamilyChainsSeasonSeriesAndFirstEpisode() throws Exception {
        SeasonFamily family = (SeasonFamily) content((c, cb) -> GracenoteHelper.getSeasonFamily(c, "GN-SN-110", cb));
        assertEquals(1, family.getSeason().getSeasonNum());
        assertEquals("Harbour Lights", family.getSeries().getTitle());
        assertEquals("The Keeper Arrives", family.getEpisode().getTitle());
        assertEquals(1, family.getEpisode().getEpisodeNumber());
    }

    @Test
    public void searchByTitleFindsMatchingWorkAndNothingForNoMatch() throws Exception {
        XmlResponse found = (XmlResponse) content((c, cb) -> gateway(c).doGraceNoteSearch("keeper", "en", GraceNoteDataType.AV_WORK, null, cb, c));
        IAvWorks works = (IAvWorks) ((Response) found.getResponse().get(0)).getResponse().get(0);
        assertEquals(1, works.size());
        assertEquals("The Keeper Arrives", works.get(0).getTitle());

        XmlResponse none = (XmlResponse) content((c, cb) -> gateway(c).doGraceNoteSearch("zebra", "en", GraceNoteDataType.AV_WORK, null, cb, c));
        assertTrue(((Response) none.getResponse().get(0)).getResponse().isEmpty());
    }

    @Test
    public void avWorkById() throws Exception {
        IAvWork work = (IAvWork) content((c, cb) -> gateway(c).getGraceNoteAVWorkItemById("GN-AV-200", "en", cb, c));
        assertEquals("Night Crossing", work.getTitle());
        assertEquals(102, work.getDuration());
        assertEquals("Tomas Brenn", work.getPersonsByType("Director").get(0).getName());
        assertNotNull(work.getImageUriByGeometry(Constants.ImageGeometry.MEDIUM.getGeometry()));
    }

    @Test
    public void seriesById() throws Exception {
        ISeries series = (ISeries) content((c, cb) -> GracenoteHelper.getSeries(c, "GN-SR-100", cb));
        assertEquals("Harbour Lights", series.getTitle());
        assertEquals("GN-SN-110", series.getSeasons().get(0).getGnId());
    }

    @Test
    public void seasonById() throws Exception {
        ISeason season = (ISeason) content((c, cb) -> GracenoteHelper.getSeason(c, "GN-SN-110", cb));
        assertEquals("GN-SR-100", season.getSeries().getGnId());
        assertEquals(2, season.getAvWorks().size());
    }

    @Test
    public void contributorParsed() throws Exception {
        // the contributor cache holds name, rank and biography only: start without it
        GraceNoteContentProvider.getInstance(RuntimeEnvironment.getApplication()).truncateCache();
        IContributor contributor = (IContributor) content((c, cb) -> GracenoteHelper.getContributor(c, "GN-CT-300", cb));
        assertEquals("Mara Quinlan", contributor.getName());
        assertEquals("1974-03-02", contributor.getDates().get(IContributorType.ContributorEventType.BIRTH));
        assertEquals("Galway, Ireland", contributor.getPlaces().get(IContributorType.ContributorEventType.BIRTH));
        assertEquals(3, contributor.getMediagraphies().get(0).getWorks().size());
    }

    @Test
    public void secondContributorLookupAnsweredFromCache() throws Exception {
        content((c, cb) -> GracenoteHelper.getContributor(c, "GN-CT-301", cb));
        sServer.stop();
        try {
            IContributor cached = (IContributor) content((c, cb) -> GracenoteHelper.getContributor(c, "GN-CT-301", cb));
            assertEquals("Tomas Brenn", cached.getName());
            assertEquals("Director of films about the sea.", cached.getBiography());
        } finally {
            sServer.start();
        }
    }

    @Test
    public void sceneDataById() throws Exception {
        IAvWork work = (IAvWork) content((c, cb) -> GracenoteHelper.getSceneData(c, "GN-AV-111", cb));
        assertEquals(3, work.getScenes().size());
        assertEquals("The Lamp Room", work.getScenes().get(1).getTitle());
        assertEquals(420, work.getScenes().get(1).getOffset());
    }

    @Test
    public void sceneDataByUrl() throws Exception {
        String url = ((IAvWork) content((c, cb) -> gateway(c).getGraceNoteAVWorkItemById("GN-AV-111", "en", cb, c))).getSceneDataURL();
        IAvWork work = (IAvWork) content((c, cb) -> GracenoteHelper.getSceneDataByURL(c, url, cb));
        assertEquals("Arrival", work.getScenes().get(0).getTitle());
    }

    @Test
    public void urlGetGivesImageUrls() throws Exception {
        IAvWorks works = (IAvWorks) content((c, cb) -> GracenoteHelper.getURLGet(c, Arrays.asList("GN-AV-111", "GN-AV-200"),
                GraceNoteURLGetMode.AV_WORK_IMAGE, Collections.singletonList(GraceNoteImageType.LARGE), false, cb));
        assertEquals(2, works.size());
        assertNotNull(works.get(1).getImageUriByGeometry(Constants.ImageGeometry.LARGE.getGeometry()));
    }

    @Test
    public void ivaEntryParsed() throws Exception {
        IIVA iva = (IIVA) content((c, cb) -> GracenoteHelper.getIVA(c, "5550111", cb));
        assertEquals(1, iva.getEntries().size());
        IEntry entry = iva.getEntries().get(0);
        assertEquals("5550111", entry.getPublishId());
        assertEquals("Harbour Lights - Trailer", entry.getDisplayTitle());
        assertNotNull(entry.getImageURL());
        assertTrue(entry.getTrailerURL(RuntimeEnvironment.getApplication()).contains("&customerid=watch-customer&e="));
    }
}
