/*
 * Applies playlist and ringtone changes described in small XML documents to the device media
 * store. The two playlist methods stream the input through android.sax listeners and change
 * playlists or their members for each list element. They also echo each element into a cache file
 * and hand its path to the caller through path[0]; the third method sets the default ringtone from
 * a file path. All three report through the shared resultCode field, which each parse resets to 0
 * and any listener sets to -1 on error.
 */
package com.vivo.PCTools.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MusicXmlParser {
	/**
	 * Source of the content resolver used for every query, insert, update and delete.
	 */
	private Context context;

	private String playlistsTag = "playlists";
	private String itemTag = "list";
	private String columnIdAttr = "_id";
	private String deleteAttr = "del";
	private String nameAttr = "name";
	private String addListAttr = "addlist";
	private String removeListAttr = "removelist";

	private String ringtonesTag = "ringtones";
	private String ringtoneTag = "ringtone";
	private String idAttr = "id";
	private String pathAttr = "path";
	private String titleAttr = "title";
	private String sourceAttr = "source";
	private String playlistIdAttr = "playlist_id";

	// 0 on success, -1 on failure
	private byte resultCode = 0;

	public MusicXmlParser(Context context) {
		this.context = context;
	}

	/**
	 * Adds or removes tracks in existing playlists. Each list element carries _id, plus optional
	 * addlist and removelist attributes holding space-separated audio ids. path must have at least
	 * one slot, and path[0] receives the output file: syncTime 42 gives cachePath followed by
	 * .music_send_42_MusicXml.xml. The return value is 0 or -1, while parse and I/O errors are
	 * thrown.
	 */
	public byte parseAddOrDelMusic(InputStream in, String[] path, int syncTime)
			throws IOException, SAXException, XmlPullParserException {
		RootElement root = new RootElement("", playlistsTag);
		Element item = root.getChild(itemTag);

		final ContentResolver resolver = context.getContentResolver();
		path[0] = BaseApplication.cachePath + ".music_send_"
				+ String.valueOf(syncTime) + "_MusicXml.xml";
		OutputStream fos = new FileOutputStream(new File(path[0]));
		final OutputStreamWriter os = new OutputStreamWriter(fos);
		XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
		xmlSerializer.setOutput(os);
		final XmlSerializer serializer = xmlSerializer;
		final OutputStream wrappedFos = fos;
		// The XML declaration is written before parsing, so the listeners only add elements.
		serializer.startDocument("UTF-8", true);

		// Reset here because the listeners only ever set -1.
		resultCode = 0;

		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				try {
					serializer.startTag("", playlistsTag);
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		root.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				try {
					// Closing the echoed root ends the output document, so the file is complete
					// once the input's last tag is read.
					serializer.endTag("", playlistsTag);
					serializer.endDocument();
					// The writer is closed before the stream so its buffered characters are
					// flushed. The writer is also closed once parsing ends, even if it fails.
					os.close();
					wrappedFos.close();
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		item.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Attributes are read before any media store change so the echo below can copy
				// them unchanged, even when _id is empty and nothing is changed.
				String columnId = attributes.getValue(columnIdAttr);
				String addlist = attributes.getValue(addListAttr);
				String removelist = attributes.getValue(removeListAttr);
				if (!TextUtils.isEmpty(columnId)) {
					Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(columnId));
					if (!TextUtils.isEmpty(addlist)) {
						String[] addids = addlist.split(" ");
						ContentValues[] values = new ContentValues[addids.length];
						String[] cols = new String[] { "count(*)" };
						// Counts the playlist's current members so new tracks are numbered after
						// them.
						Cursor cur = resolver.query(uri, cols, null, null, null);
						int base = 0;
						int size = addids.length;
						if (cur != null) {
							if (cur.getCount() > 0) {
								cur.moveToFirst();
								base = cur.getInt(0);
							}
							cur.close();
						}
						if (size > 1000 - base) {
							size = 1000 - base;
						}
						for (int i = 0; i < addids.length; i++) {
							if (values[i] == null) {
								values[i] = new ContentValues();
							}
							// play_order continues from the existing count: with 3 members and
							// addlist 7 9, audio 7 gets order 3 and audio 9 gets order 4.
							values[i].put("play_order", Integer.valueOf(base + i));
							// A token that is not a number throws NumberFormatException, which
							// ends the whole parse; the finally below still closes the writer.
							values[i].put("audio_id", Long.valueOf(Long.parseLong(addids[i])));
						}
						// All new members go in with one bulk insert.
						resolver.bulkInsert(uri, values);
					}
					if (!TextUtils.isEmpty(removelist)) {
						String[] delids = removelist.split(" ");
						for (int i = 0; i < delids.length; i++) {
							LogUtil.logI("MusicXmlParser",
									"--------------------------------------remove id ==  "
											+ delids[i]);
							// Removes every member row of this playlist that refers to the given
							// audio id.
							resolver.delete(uri, "audio_id = ?", new String[] { delids[i] });
						}
					}
				}
				try {
					// The echo keeps the input's attributes so the caller can match each result
					// entry to its request.
					serializer.startTag("", itemTag);
					serializer.attribute("", columnIdAttr, columnId);
					if (addlist != null) {
						serializer.attribute("", addListAttr, addlist);
					}
					if (removelist != null) {
						serializer.attribute("", removeListAttr, removelist);
					}
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		item.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				try {
					// Closes the list element opened by the start listener.
					serializer.endTag("", itemTag);
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		try {
			// Parses synchronously on this thread, so all listeners have run by the time it
			// returns.
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			os.close();
		}
		return resultCode;
	}

	/**
	 * Creates, renames or deletes whole playlists, one per list element with _id and optional del
	 * and name attributes. Each element is echoed to the same kind of cache file as the member
	 * method, with path[0] set the same way. A list element with an empty _id changes nothing.
	 */
	public byte parseProcessList(InputStream in, String[] path, int syncTime) throws IOException,
			SAXException, XmlPullParserException {
		RootElement root = new RootElement("", playlistsTag);
		Element item = root.getChild(itemTag);

		final ContentResolver resolver = context.getContentResolver();
		path[0] = BaseApplication.cachePath + ".music_send_"
				+ String.valueOf(syncTime) + "_MusicXml.xml";
		OutputStream fos = new FileOutputStream(new File(path[0]));
		final OutputStreamWriter os = new OutputStreamWriter(fos);
		XmlSerializer xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
		xmlSerializer.setOutput(os);
		final XmlSerializer serializer = xmlSerializer;
		final OutputStream wrappedFos = fos;
		serializer.startDocument("UTF-8", true);

		resultCode = 0;

		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				try {
					serializer.startTag("", playlistsTag);
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		root.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				try {
					serializer.endTag("", playlistsTag);
					serializer.endDocument();
					os.close();
					wrappedFos.close();
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		item.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				String columnId = attributes.getValue(columnIdAttr);
				String delete = attributes.getValue(deleteAttr);
				String name = attributes.getValue(nameAttr);
				ContentValues values = new ContentValues(1);
				// Integer.parseInt throws on a non-numeric _id or del, which ends the whole parse.
				if (!TextUtils.isEmpty(columnId)) {
					// id -1 creates a new playlist, otherwise the playlist is deleted or renamed
					if (Integer.parseInt(columnId) == -1) {
						values.put(MediaStore.Audio.Playlists.NAME, name);
						Uri uri = resolver.insert(
								MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
						if (uri != null) {
							// The new playlist's id replaces -1 in the echo: if the insert returns
							// a URI ending in 15, the element is written back with _id 15. If the
							// insert returns null, -1 is echoed.
							columnId = uri.getLastPathSegment();
						}
					} else {
						// Only del equal to 1 deletes; a missing del or any other number renames
						// the playlist.
						if (!TextUtils.isEmpty(delete) && Integer.parseInt(delete) == 1) {
							Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
							resolver.delete(ContentUris.withAppendedId(uri, Long.valueOf(columnId)),
									null, null);
						} else {
							Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
							// When the name attribute is absent, the value put is null.
							values.put(MediaStore.Audio.Playlists.NAME, name);
							resolver.update(
									ContentUris.withAppendedId(uri, Long.valueOf(columnId)),
									values, null, null);
						}
					}
					// Written after the store change so the echoed _id is the final id.
					try {
						serializer.startTag("", itemTag);
						serializer.attribute("", columnIdAttr, columnId);
						if (delete != null) {
							serializer.attribute("", deleteAttr, delete);
						}
						if (name != null) {
							serializer.attribute("", nameAttr, name);
						}
					} catch (Exception e) {
						resultCode = -1;
						e.printStackTrace();
					}
				}
			}
		});
		item.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				try {
					serializer.endTag("", itemTag);
				} catch (Exception e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
		});
		try {
			// Runs all listeners on this thread before returning.
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			os.close();
		}
		return resultCode;
	}

	/**
	 * Sets the device's default ringtone to the audio file named by the source attribute of the
	 * ringtone root element. It writes no file and returns 0 on success, or -1 when no media row
	 * matches or the lookup fails.
	 */
	public byte parseSetRingtone(InputStream in) throws IOException, SAXException {
		RootElement root = new RootElement("", ringtoneTag);

		resultCode = 0;

		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				String source = attributes.getValue(sourceAttr);
				// Looks up the media row whose _data column equals the source path; String.valueOf
				// turns a missing source into the text null.
				final Cursor cursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
						"_data = ?", new String[] { String.valueOf(source) }, null);
				try {
					if (cursor != null && cursor.getCount() > 0) {
						// Only the first matching row is used when several share the path.
						cursor.moveToFirst();
						int index = cursor.getColumnIndex("_id");
						if (index >= 0) {
							long _audioId = cursor.getLong(index);
							// The ringtone is stored as that row's content URI, for example the
							// media URI ending in 57 for _id 57.
							Uri uriParsed = ContentUris
									.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
											_audioId);
							RingtoneManager
									.setActualDefaultRingtoneUri(context,
											RingtoneManager.TYPE_RINGTONE, uriParsed);
						} else {
							resultCode = -1;
						}
					} else {
						resultCode = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = -1;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		root.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

			}
		});
		// Only the root's own attributes are used; child elements have no listeners.
		Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		return resultCode;
	}

}
