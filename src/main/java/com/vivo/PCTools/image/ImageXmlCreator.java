/*
 * Exports media-store image data for the PC side as files in BaseApplication.cachePath, and
 * reports each file's path through the one-element fileName array that the caller passes in. One
 * method writes an image's mini thumbnail as a PNG. The other three query the external images
 * table, and one of them also queries the thumbnails table, then stream the rows through an
 * XmlSerializer into a data/images XML document. Every method returns false and leaves fileName
 * untouched when there is nothing to write, and true once the file is complete. The XML methods
 * all use the same file name for a given megId, so a later call overwrites an earlier one.
 */
package com.vivo.PCTools.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.vivo.PCTools.BaseApplication;
import com.vivo.PCTools.util.DeviceInfo;
import com.vivo.PCTools.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public  class  ImageXmlCreator
{
	
	/**
	 * Source of the ContentResolver for the first two methods; the other two XML methods take
	 * their own Context argument instead.
	 */
	private Context context;
	 	/**
	 	 * Read by column index 0 to 4 in the image loops, so reordering these entries changes
	 	 * which value lands in each XML attribute.
	 	 */
	 	private static final String[] imageProjection = {
		    Media._ID,
		    Media.DATA,
		    Media.SIZE,
		    Media.TITLE,
		    Media.MIME_TYPE
		};
	/**
	 * Used only by creatAllImageInfoXml, where index 3 becomes display_name and index 4 becomes
	 * bucket_display_name.
	 */
	private static final String[] imageInfoProjection = {
	    Media._ID,
	    Media.DATA,
	    Media.SIZE,
	    Media.DISPLAY_NAME,
	    Media.BUCKET_DISPLAY_NAME
	};
	
	/**
	 * Indexes 0 to 5 map in order to the id, image_Id, path, kind, width and height attributes of
	 * each thumbnail element.
	 */
	private static final String[] thumbnailProjection = {
	    Thumbnails._ID,
		Thumbnails.IMAGE_ID,
		Thumbnails.DATA,  
		Thumbnails.KIND,  
		Thumbnails.WIDTH,  
		Thumbnails.HEIGHT
	};
    public ImageXmlCreator(Context context)
    {
        this.context = context;
    }
    /**
     * Stores the mini thumbnail of image imageId as a PNG and puts its path in fileName[0]; it
     * returns false when the platform returns no thumbnail bitmap.
     */
    public boolean addImageThumbnail(String[] fileName,
    		int megId,int imageId) throws IOException {
    	LogUtil.logD("ImageXmlCreator", "addImageThumbnail--------------------------------------------In");
    	ContentResolver resolver = this.context.getContentResolver();
    	Bitmap origBitmap = Thumbnails.getThumbnail(resolver,imageId,Thumbnails.MINI_KIND,null);
		if (origBitmap != null) 
		{
			// For example, megId 12 gives cachePath + ".image_send_12_ImageThumbnail.png", so a
			// repeated megId replaces the earlier file.
			fileName[0]=BaseApplication.cachePath + ".image_send_" + String.valueOf(megId)+"_ImageThumbnail.png";
			
			
			File file  = new File(fileName[0]);
			OutputStream stream = new FileOutputStream(file);			
			// PNG is lossless, so the quality value 100 has no effect on the output.
			origBitmap.compress(CompressFormat.PNG, 100,stream);
			stream.flush();
			stream.close();
			// The bitmap is recycled only after it has been written and the stream closed; it
			// cannot be drawn or compressed again after this.
			origBitmap.recycle();
			LogUtil.logD("ImageXmlCreator", "addImageThumbnail--------------------------------------------Out");
			return true;
		}	
		else
		 {
				return false;	
		 }	
    }
    /****for make images ,thumbnails xml**********/
    public boolean creatAllImageAndHhumbnailsInfoInfoXml(String[] fileName,int megId) 
    		throws IOException, XmlPullParserException {
    	
    	// Writes every image row, and then every thumbnail row, into one document. The result
    	// depends only on the image query: no images gives false even if thumbnails exist, while
    	// an empty thumbnail table still gives an empty thumbnails element.
    	LogUtil.logD("ImageXmlCreator" ,"creatAllImageInfoXml--------------------------------------------In");
    	ContentResolver resolver = this.context.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
				imageProjection, "_id != ''", null, "_id ASC");
		 XmlSerializer xs;
		
		 if (cursor != null && cursor.getCount() > 0)
		 {
			    // The loop below tests isAfterLast, so the cursor must first be placed on row 0.
			    cursor.moveToFirst();
			    // This is the same _ImageXml.xml name that the other two XML methods build, so for
			    // one megId only the last document written survives.
			    fileName[0]= BaseApplication.cachePath + ".image_send_" + String.valueOf(megId)+"_ImageXml.xml";
			  
			    File file = new File(fileName[0]);
                FileOutputStream  fileOutputStream =  new FileOutputStream(file);
                try {
                OutputStreamWriter outputStreamWriter =   new OutputStreamWriter(fileOutputStream);
                xs = XmlPullParserFactory.newInstance().newSerializer();
                String ENCODING = "UTF-8";
                xs.setOutput(outputStreamWriter);
                xs.startDocument(ENCODING, true);
                xs.startTag("", "data");
                xs.startTag("", "images");
                
                
				try
				{
					while (!cursor.isAfterLast())
					{
						
						xs.startTag("", "image");
						xs.attribute("", "id", String.valueOf(cursor.getLong(0)));
						
						xs.attribute("", "path", cursor.getString(1));
						xs.attribute("", "size", String.valueOf(cursor.getLong(2)));
						xs.attribute("", "title", cursor.getString(3));
						xs.attribute("", "type", cursor.getString(4));
						xs.endTag("", "image");
						cursor.moveToNext();  				
					}	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// fileName[0] has already been set and the file has been created, so a caller
					// that catches this exception is left holding a path to a partial document.
					throw e;
				}
				
				finally 
				{
					// The image cursor is closed here on both the normal path and the error path,
					// so nothing after this block may read from it.
					cursor.close();
					
				}		
				xs.endTag("", "images");
				/***********add thumbnails info******************/
				xs.startTag("", "thumbnails");
				// This query runs while data is still open in the serializer, so the thumbnails
				// element sits inside data, after images.
				Cursor cursor1 = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,thumbnailProjection, 
						"_id != ''", null,"_id ASC");
				 if (cursor1 != null && cursor1.getCount() > 0)
				 {
					    cursor1.moveToFirst();
					    try 
					    {
					    	while(!cursor1.isAfterLast())
					    	{
					    	
					    		xs.startTag("", "thumbnail");
								xs.attribute("", "id", String.valueOf(cursor1.getLong(0)));			
								xs.attribute("", "image_Id", String.valueOf(cursor1.getLong(1)));
								xs.attribute("", "path", cursor1.getString(2));
								xs.attribute("", "kind", String.valueOf(cursor1.getLong(3)));
								xs.attribute("", "width", String.valueOf(cursor1.getLong(4)));
								xs.attribute("", "height", String.valueOf(cursor1.getLong(5)));
								xs.endTag("", "thumbnail");
								cursor1.moveToNext(); 
					    	}
					    	
						} 
					    catch (Exception e)
					    {
					    	e.printStackTrace();
							throw e;
						}
					    finally 
					    {
							cursor1.close();
						}	
				    }
				    else
				    {
				    	 // If the query returns a cursor with no rows, it is still closed, and the
				    	 // empty thumbnails element is written below.
				    	 if (cursor1 != null)
				    	 {
							cursor1.close();
						 }
				    	
				    }
				 xs.endTag("", "thumbnails");
				 xs.endTag("", "data");
				 // Ends the document, which also closes any open tags and flushes the serializer
				 // into the writer.
				 xs.endDocument();
				 // Closing the writer pushes its buffered characters into the file before the
				 // finally block closes the underlying stream.
				 outputStreamWriter.close();
                } finally {
                    // The file stream is closed on every path, including when serialization
                    // throws.
                    fileOutputStream.close();
                }
				 LogUtil.logD("ImageXmlCreator" ,"creatAllImageInfoXml--------------------------------------------Out");
				 return true;	        	
			
			
		} 
		else 
		{
				if (cursor != null) 
				{
					cursor.close();
				}	
			return false;	
		}
    }
    
    /**
     * Same flow as the combined method, but with imageInfoProjection and no thumbnails section. It
     * uses the Context argument rather than the field, and emits display_name and
     * bucket_display_name in place of title and type.
     */
    public boolean creatAllImageInfoXml(String[] fileName,int megId,Context context ) 
    		throws IOException, XmlPullParserException {
    	
    	ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
				imageInfoProjection, "_id != ''", null, "_id ASC");
		 XmlSerializer xs;
		
		 if (cursor != null && cursor.getCount() > 0)
		 {
			    cursor.moveToFirst();
			    fileName[0]= BaseApplication.cachePath + ".image_send_" + String.valueOf(megId)+"_ImageXml.xml";
			  
			    File file = new File(fileName[0]);
                FileOutputStream  fileOutputStream =  new FileOutputStream(file);
                try {
                OutputStreamWriter outputStreamWriter =   new OutputStreamWriter(fileOutputStream);
                xs = XmlPullParserFactory.newInstance().newSerializer();
                String ENCODING = "UTF-8";
                xs.setOutput(outputStreamWriter);
                xs.startDocument(ENCODING, true);
                xs.startTag("", "data");
                xs.startTag("", "images");
                
                
				try
				{
					while (!cursor.isAfterLast())
					{
						// The stored path is written unchanged as the path attribute below.
						String imagePath = cursor.getString(1);
						String LocalExternalSdCardPath;	
			        	  if (DeviceInfo.isBbk) 
			        	  {
			        			LocalExternalSdCardPath= DeviceInfo.GetBBkInternalSdDirectory();
			        			if (LocalExternalSdCardPath==null||LocalExternalSdCardPath.equals(""))
			        			{
			        				LocalExternalSdCardPath= DeviceInfo.GetBBkInternalSdDirectory();
			        			}
			        			
					
			        	  }
			        	  else
			        	  {
			        		  LocalExternalSdCardPath= Environment.getExternalStorageDirectory().getPath();		
					  
			        	  }
						// One image element per row, with id and size read as longs and written as
						// decimal text.
						xs.startTag("", "image");
						xs.attribute("", "id", String.valueOf(cursor.getLong(0)));
						
						xs.attribute("", "path", imagePath);
						xs.attribute("", "size", String.valueOf(cursor.getLong(2)));
						xs.attribute("", "display_name", cursor.getString(3));
						xs.attribute("", "bucket_display_name", cursor.getString(4));
						xs.endTag("", "image");
						cursor.moveToNext();  				
					}	
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					throw e;
				}
				
				finally 
				{
					// Closing the cursor here is required because the early return below covers
					// only the empty-result case.
					cursor.close();
					
				}		
				xs.endTag("", "images");
				xs.endTag("", "data");
				xs.endDocument();
				outputStreamWriter.close();
                } finally {
                    fileOutputStream.close();
                }
				LogUtil.logD("ImageXmlCreator", "creatAllImageInfoXml--------------------------------------------Out");
				
				return true;	        	
			
			
		} 
		else 
		{
				if (cursor != null) 
				{
					cursor.close();
				}	
			return false;	
		}
    }
   
/**
 * Exports only the image rows whose DATA column equals imagePathS exactly. No match gives false;
 * several rows with that path give one image element each, in _id order.
 */
public boolean creatSpecialImageInfoXml(String[] fileName,int megId,Context context ,String imagePathS) 
		throws IOException, XmlPullParserException {
	
	ContentResolver resolver = context.getContentResolver();
	// The path is bound as a selection argument, so quotes or other SQL characters in it are
	// matched literally.
	Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
			imageProjection, Media.DATA+"=?", new String[]{imagePathS}, "_id ASC");
	 XmlSerializer xs;
	
	 if (cursor != null && cursor.getCount() > 0)
	 {
		    cursor.moveToFirst();
		    fileName[0]= BaseApplication.cachePath + ".image_send_" + String.valueOf(megId)+"_ImageXml.xml";
		  
		    File file = new File(fileName[0]);
            FileOutputStream  fileOutputStream =  new FileOutputStream(file);
            try {
            OutputStreamWriter outputStreamWriter =   new OutputStreamWriter(fileOutputStream);
            xs = XmlPullParserFactory.newInstance().newSerializer();
            String ENCODING = "UTF-8";
            xs.setOutput(outputStreamWriter);
            xs.startDocument(ENCODING, true);
            xs.startTag("", "data");
            xs.startTag("", "images");
            
            
			try
			{
				while (!cursor.isAfterLast())
				{
					String imagePath = cursor.getString(1);
					String LocalExternalSdCardPath;	
		        	  if (DeviceInfo.isBbk) 
		        	  {
		        			LocalExternalSdCardPath= DeviceInfo.GetBBkInternalSdDirectory();
		        			if (LocalExternalSdCardPath==null||LocalExternalSdCardPath.equals(""))
		        			{
		        				LocalExternalSdCardPath= DeviceInfo.GetBBkInternalSdDirectory();
		        			}
		        			
				
		        	  }
		        	  else
		        	  {
		        		  LocalExternalSdCardPath= Environment.getExternalStorageDirectory().getPath();		
				  
		        	  }
					// Uses the same attribute set as the combined export (id, path, size, title,
					// type), because it reads through imageProjection.
					xs.startTag("", "image");
					xs.attribute("", "id", String.valueOf(cursor.getLong(0)));
					xs.attribute("", "path", cursor.getString(1));
					xs.attribute("", "size", String.valueOf(cursor.getLong(2)));
					xs.attribute("", "title", cursor.getString(3));
					xs.attribute("", "type", cursor.getString(4));
					xs.endTag("", "image");
					cursor.moveToNext();  				
				}	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				throw e;
			}
			
			finally 
			{
				cursor.close();
				
			}		
			xs.endTag("", "images");
			xs.endTag("", "data");
			xs.endDocument();
			outputStreamWriter.close();
            } finally {
                fileOutputStream.close();
            }
			
			LogUtil.logD("ImageXmlCreator", "creatAllImageInfoXml--------------------------------------------Out");
			return true;	        	
		
		
	} 
	else 
	{
			if (cursor != null) 
			{
				cursor.close();
			}	
		return false;	
	}
}


  
}
