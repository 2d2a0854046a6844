/*
 * Drives module 7 over the socket. Each request goes out through ask and reads the module's reply,
 * and text loads the reply body as UTF-8. Tests seed the media store with rows and small files,
 * then check the XML that comes back. The XML covers audio, albums, artists, genres, playlists and
 * ringtones, along with the reply codes: 0 for success and -1 for no data, an unknown command or
 * an unknown path.
 */
package com.vivo.PCTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import com.vivo.PCTools.protocol.message.Packet;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Module 7: audio, albums, playlists and ringtones. */
public class MusicModuleTest extends MediaTestBase {

    /**
     * Writes a 3-byte file under external storage and adds a media row that points at it. The
     * metadata is fixed: duration 61000, artist 4, album 5, music but no tone. The audio listing
     * echoes each of these values.
     */
    private long song(Uri table, String name) throws Exception {
        File f = write(name, new byte[] {1, 2, 3});
        return row(table, "_data", f, "_display_name", f.getName(), "_size", 3, "duration", 61000,
                "artist_id", 4, "album_id", 5, "is_ringtone", 0, "is_music", 1, "is_alarm", 0,
                "is_notification", 0, "date_added", 100, "date_modified", 200, "title", "t");
    }

    @Test
    public void listsAudioAlbumsArtistsAndGenres() throws Exception {
        long a = song(Audio.Media.EXTERNAL_CONTENT_URI, "Music/a.mp3");
        long b = song(Audio.Media.EXTERNAL_CONTENT_URI, "Music/b.mp3");
        long album = row(Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Blue");
        // Album art is keyed by the album's own id. This row supplies the _data attribute of that
        // album's element.
        row(Uri.parse("content://media/external/audio/albumart"), "_id", album, "_data", "/sdcard/art.jpg");
        row(Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Ann");
        long genre = row(Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
        row(Audio.Genres.Members.getContentUri("external", genre), "_id", a);
        row(Audio.Genres.Members.getContentUri("external", genre), "_id", b);

        // Command 1 lists audio. Each song's columns appear in this fixed element order, so the
        // substring match checks both the values and the order.
        String all = text(ask(7, 1, 0, null, null));
        assertTrue(all, all.contains("<Audio><Id>" + a + "</Id><Data>" + new File(sd, "Music/a.mp3")
                + "</Data><DisplayName>a.mp3</DisplayName><Size>3</Size><Duration>61000</Duration><ArtistID>4"
                + "</ArtistID><AlbumID>5</AlbumID><date_added>100</date_added><date_modified>200</date_modified>"
                + "<IsRingTone>0</IsRingTone><IsMusic>1</IsMusic>"));
        assertTrue(all, all.contains("<Id>" + b + "</Id>"));

        String more = text(ask(7, 2, 0, null, null));
        assertTrue(more, more.contains("<album id=\"" + album + "\" _data=\"/sdcard/art.jpg\" name=\"Blue\""));
        // The artist id is 1 because this is the first row in the artists table.
        assertTrue(more, more.contains("<artist id=\"1\" name=\"Ann\""));
        // A genre's members are sent as one space-separated list of audio ids, in insertion order.
        assertTrue(more, more.contains("<genre id=\"" + genre + "\" name=\"Jazz\" audioid=\"" + a + " " + b + "\""));
    }

    @Test
    public void noAudioAndAnUnknownCmdReplyMinusOne() throws Exception {
        assertEquals(-1, ask(7, 1, 0, null, null).getRelyCode());
        Packet unknown = ask(7, 9, 0, null, null);
        // An unknown command still gets a reply: the command number is echoed and the code is -1.
        assertEquals(9, unknown.getCmd());
        assertEquals(-1, unknown.getRelyCode());
    }

    @Test
    public void createsFillsRenamesAndDeletesPlaylists() throws Exception {
        long a = song(Audio.Media.EXTERNAL_CONTENT_URI, "Music/a.mp3");
        long b = song(Audio.Media.EXTERNAL_CONTENT_URI, "Music/b.mp3");
        // Command 4 with _id -1 creates a playlist. The reply echoes the list with its new id,
        // which the regex pulls out.
        Packet created = ask(7, 4, 0, null, "<playlists><list _id=\"-1\" del=\"0\" name=\"Road\"/></playlists>");
        assertEquals(0, created.getRelyCode());
        String echo = text(created);
        String id = echo.replaceAll("(?s).*_id=\"(\\d+)\".*", "$1");
        assertTrue(echo, echo.contains("<list _id=\"" + id + "\" del=\"0\" name=\"Road\""));

        // Command 5 adds and removes members, each given as space-separated audio ids. Empty
        // attributes mean nothing to add or remove.
        assertEquals(0, ask(7, 5, 0, null, "<playlists><list _id=\"" + id + "\" addlist=\"" + a + " " + b
                + "\" removelist=\"\"/></playlists>").getRelyCode());
        ask(7, 5, 0, null, "<playlists><list _id=\"" + id + "\" addlist=\"\" removelist=\"" + a + "\"/></playlists>");
        // Command 4 on an existing id with del="0" renames the playlist. The next request, with no
        // del attribute at all, must also succeed.
        ask(7, 4, 0, null, "<playlists><list _id=\"" + id + "\" del=\"0\" name=\"Trip\"/></playlists>");
        assertEquals(0, ask(7, 4, 0, null, "<playlists><list _id=\"" + id + "\" name=\"Trip\"/></playlists>").getRelyCode());

        Packet listed = ask(7, 3, 0, null, null);
        assertEquals(0, listed.getRelyCode());
        String lists = text(listed);
        assertTrue(lists, lists.contains("<list _id=\"" + id + "\" name=\"Trip\""));
        // After a is removed, b is the only member left, at play order 1.
        assertTrue(lists, lists.contains("audio_id=\"" + b + "\" playlist_id=\"" + id + "\" play_order=\"1\""));
        assertTrue(lists, !lists.contains("audio_id=\"" + a + "\"") && lists.contains("<play_record />"));

        // del="1" deletes the playlist, after which no list named Trip is returned.
        ask(7, 4, 0, null, "<playlists><list _id=\"" + id + "\" del=\"1\" name=\"Trip\"/></playlists>");
        assertTrue(!text(ask(7, 3, 0, null, null)).contains("Trip"));
    }

    @Test
    public void listsTonesAndSetsTheRingtone() throws Exception {
        // Internal rows under the ringtones folder count as ringtones. The alarm row must not be
        // listed.
        long ring = song(Audio.Media.INTERNAL_CONTENT_URI, "media/audio/ringtones/Bell.ogg");
        song(Audio.Media.INTERNAL_CONTENT_URI, "media/audio/alarms/Clock.ogg");
        String tones = text(ask(7, 6, 0, null, null));
        assertTrue(tones, tones.contains("<ringtone id=\"" + ring + "\" path=\"" + new File(sd, "media/audio/ringtones/Bell.ogg")));
        assertTrue(tones, !tones.contains("Clock"));

        long song = song(Audio.Media.EXTERNAL_CONTENT_URI, "Music/a.mp3");
        // Command 7 looks up the source path among external audio rows and makes that row's URI
        // the default ringtone. A path with no row gets -1.
        Packet set = ask(7, 7, 0, null, "<ringtone source=\"" + new File(sd, "Music/a.mp3") + "\"/>");
        assertEquals(0, set.getRelyCode());
        assertEquals(ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, song),
                RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
        assertEquals(-1, ask(7, 7, 0, null, "<ringtone source=\"/sdcard/none.mp3\"/>").getRelyCode());
    }
}
