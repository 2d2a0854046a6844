/*
 * Serves a PC-side request for the device's email data over a Netty channel. HandleMessage passes
 * the received packet to DoProcess, which decodes its body as a UTF-8 file name and dispatches on
 * the command byte. Export and query read five email-provider tables through the ContentResolver,
 * have EmailXmlFileCreator write them into an app-private XML file, and reply with that file's
 * length and name. Import parses an app-private XML file with EMailParseHandle and re-inserts its
 * rows parents first, rewriting each foreign key to the id the provider assigns. Each outcome is
 * reported with a Protocal packet that echoes the request's version, message id, module and
 * command.
 */
package com.vivo.PCTools.Mail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.vivo.PCTools.Protocal.Protocal;
import com.vivo.PCTools.server.BaseWorker;
import com.vivo.PCTools.util.DataConvert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jboss.netty.channel.Channel;
import org.xmlpull.v1.XmlSerializer;

public class EmailWorkerHandler extends BaseWorker {

	public EmailWorkerHandler(Protocal recv, Channel channel, Context context) {
		super(recv, channel, context);
	}
	
	// Uri的开头
	private static final String URIaccount = "content://com.android.email.provider/account";
	private static final String URImailbox = "content://com.android.email.provider/mailbox";
	private static final String URImessage = "content://com.android.email.provider/message";
	private static final String URIbody = "content://com.android.email.provider/body";
	private static final String URIhostauth = "content://com.android.email.provider/hostauth";
	
	/**
	 * Field initializers run after the superclass constructor returns, so these three see the
	 * mContext it assigned; each handler instance creates its own.
	 */
	private final ContentResolver mContentResolver = mContext.getContentResolver();
	private final EmailXmlFileCreator mEmailXmlFileCreator = new EmailXmlFileCreator(mContext); //用于xml文件的创建
	private final EMailParseHandle mEMailParseHandle = new EMailParseHandle();
	
	/**
	 * Each Export overwrites this with the name the PC uses to fetch the generated file; it stays
	 * empty until then.
	 */
	private String retFileName = "";// 返回的在手机端的存储XML的名字
	
	private static final String TAG = "Email";
	
	/**
	 * Command bytes read from the request's cmd field in DoProcess; any other value falls to the
	 * default branch and gets no reply.
	 */
	public static final byte CMD_EXPORT = 0x01;
	public static final byte CMD_IMPORT = 0x02;
	public static final byte CMD_QUERY = 0x03;
	
	/**
	 * Reply codes: 0 for success, 1 when a query throws or the XML file cannot be created, 2 when
	 * the import XML cannot be opened or parsed.
	 */
	private static final byte RELY_OK = 0x00;
	private static final byte RELY_DATABASEERROR = 0x01;
	private static final byte RELY_READXMLERROR = 0x02;
	
	@Override
	public void HandleMessage() {
		// The only checked exception DoProcess can raise comes from decoding the body with a named
		// charset; it is logged and no reply is sent.
		try {
			DoProcess(recv);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreateXmlFile(XmlSerializer serializer, int xmlId) {
		
	}
	
	
	/***************************************************
	 * 函数功能:Deal different request.
	 * 参数说明: work - 数据协议包
	 ***************************************************/
	private void DoProcess(Protocal work) throws IOException {
		byte sub = work.getCmd();
		// 获取传递的文件名字符串
		byte[] fileNameByte = new byte[work.getBodyLength()];
		// Only the first getBodyLength bytes of the body form the file name, so an empty body
		// yields an empty name.
		System.arraycopy(work.getBody(), 0, fileNameByte, 0, work.getBodyLength());
		String recFilename;
		recFilename = new String(fileNameByte, 0, work.getBodyLength(), "utf-8");
		
		Log.i(TAG, "SUB=" + String.valueOf(sub));
		Log.i(TAG, "recFilename=" + recFilename);
		
		// Export and query share one path and differ only in which file-creator method builds the
		// XML.
		switch (sub) {
		case CMD_EXPORT:
			Log.i(TAG, "CMD_EXPORT");
			Export(work, false);  //导出,备份提供的导出数据
			break;
		case CMD_IMPORT:
			Log.i(TAG, "CMD_IMPORT");
			Import(work, recFilename);   //导入,备份提供电脑端的导入数据
			break;
		case CMD_QUERY:    //返回声明文件
			Export(work, true);
			break;
		default:
			break;
		}
	}
	
	/***************************************************
	 * 函数功能:Export PC Tools Emails
	 * 参数说明:work - 数据协议包
	 * 1. isQuery = true 返回声明文件
	 * 2. isQuery = false 返回从数据库读出的xml内容
	 * 3. 生成文件失败,返回数据库错误
	 * 4. SUCCESS 返回文件名给电脑
	 ***************************************************/
	private boolean Export(Protocal work, boolean isQuery) {
		
		/*
		 * 查询数据库,
		 * 可能会出现一定的错,比如说数据库不能打开,所以需要判断是否查询成功
		 * 如果查询成功直接返回cursor.
		 */
		Cursor mCursor_message = null;
		// Each of the five queries is guarded separately. A failure closes the cursors already
		// opened, sends RELY_DATABASEERROR with no head extension or body, and returns false
		// before any file is written.
		try{
			mCursor_message = mContentResolver.query(Uri.parse(URImessage), 
					null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Export==>查询表message出错");
			Protocal packageToSend = new Protocal();
			//设置协议文件,返回错误值
			packageToSend.setVersion(work.getVersionShort());
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short)0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		
		Cursor mCursor_account = null;  
		try{
			mCursor_account = mContentResolver.query(Uri.parse(URIaccount), 
					null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
			closeCursors(mCursor_message);
			Log.e(TAG, "Export==>查询表account出错");
			Protocal packageToSend = new Protocal();
			//设置协议文件,返回错误值
			packageToSend.setVersion(work.getVersionShort());
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short)0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		
		Cursor mCursor_mailbox = null;  
		try{
			mCursor_mailbox = mContentResolver.query(Uri.parse(URImailbox), 
					null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
			closeCursors(mCursor_message, mCursor_account);
			Log.e(TAG, "Export==>查询表account出错");
			Protocal packageToSend = new Protocal();
			//设置协议文件,返回错误值
			packageToSend.setVersion(work.getVersionShort());
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short)0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		
		Cursor mCursor_body = null;  
		try{
			mCursor_body = mContentResolver.query(Uri.parse(URIbody), 
					null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
			closeCursors(mCursor_message, mCursor_account, mCursor_mailbox);
			Log.e(TAG, "Export==>查询表account出错");
			Protocal packageToSend = new Protocal();
			//设置协议文件,返回错误值
			packageToSend.setVersion(work.getVersionShort());
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short)0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		
		Cursor mCursor_hostauth = null;  
		try{
			mCursor_hostauth = mContentResolver.query(Uri.parse(URIhostauth), 
					null, null, null, null);
		}catch (Exception e) {
			e.printStackTrace();
			closeCursors(mCursor_message, mCursor_account, mCursor_mailbox, mCursor_body);
			Log.e(TAG, "Export==>查询表account出错");
			Protocal packageToSend = new Protocal();
			//设置协议文件,返回错误值
			packageToSend.setVersion(work.getVersionShort());
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short)0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		
		int megid = work.getMegIdInt();
		// The name is keyed by the request's message id, so id 7 gives
		// ".calendar_send_7_Emails.xml" and requests with different ids write different files.
		retFileName = ".calendar_send_" + String.valueOf(megid) + "_Emails.xml";
		
		Boolean mSerflag = true;
		// A query builds the declaration file and an export builds the full events file; both
		// receive all five cursors and the same target name.
		if (isQuery) {
			
			mSerflag = mEmailXmlFileCreator.CreateDeclarationXmlFile(mCursor_message, mCursor_account, 
					mCursor_mailbox, mCursor_body, mCursor_hostauth, retFileName);
		}
		else{
			mSerflag = mEmailXmlFileCreator.CreateEventsXmlFile(mCursor_message, mCursor_account, 
					mCursor_mailbox, mCursor_body, mCursor_hostauth, retFileName);
		}

		Protocal packageToSend = new Protocal();
		if (mSerflag) { 
			// 如果生成成功, 那么需要发送消息给PC等其读取EmailXML
			// setData
			packageToSend.setVersion(work.getVersionShort());// 可以发送您想要的值(long, int, shot等类型)
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setRelyCode(RELY_OK);     //如果成功了那么返回给PC的RelyCode就是0
			byte buf[] = new byte[4];
			// getFileStreamPath resolves the name inside the app's private files directory, the
			// same place openFileInput reads from during import. The length is cast to int so that
			// DataConvert.intToByte can pack it into the 4-byte head extension.
			File mFile = mContext.getFileStreamPath(retFileName);
			int fileLength = (int)mFile.length();
			Log.e(TAG, "_EmailXml fileLength = " + fileLength);
			packageToSend.setHeadLength((short) 4);
			DataConvert.intToByte(fileLength,buf,0);
			packageToSend.setAppend(buf, 4); // 扩展的Head部分: 文件长度
			// The body carries the file name's bytes in the platform default charset, and its
			// length is the byte count, not the character count.
			packageToSend.setBodyLength(retFileName.getBytes().length);
			packageToSend.setBody(retFileName.getBytes(), retFileName.getBytes().length);
		} else {
			packageToSend.setVersion(work.getVersionShort());// 可以发送您想要的值(long, int, shot等类型)
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short) 0);
			packageToSend.setRelyCode(RELY_DATABASEERROR);    // 保存失败,返回RelyCode为1
			packageToSend.setBodyLength(0);
		}
		// Cursors are closed only after the reply is sent, each inside its own try so that one
		// failed close does not stop the rest.
		SendToPC(packageToSend);
		// 结尾,关闭cursor
		if (null != mCursor_message ) {
			try{
				mCursor_message.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != mCursor_account) {
			try{
				mCursor_account.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != mCursor_body ) {
			try{
				mCursor_body.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != mCursor_mailbox ) {
			try{
				mCursor_mailbox.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (null != mCursor_hostauth ) {
			try{
				mCursor_hostauth.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mSerflag;
	}

	/**
	 * Closes each non-null cursor and swallows per-cursor exceptions so that a failed close does
	 * not leave later cursors open; Export calls it on its query-failure paths.
	 */
	private static void closeCursors(Cursor... cursors) {
		for (Cursor c : cursors) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***************************************************
	 * 函数功能:Import PC Tools Emails
	 * 参数说明:work - 数据协议包
	 * 1. SUCCESS 返回rely为0, return true
	 * 2. FAILED 返回rely为2,读取XML错误,  return false
	 ***************************************************/
	private boolean Import(Protocal work, String recFilename) {
		
		boolean mParseResult = false;
		// 首先读取XML
		try {
			// The import file is opened in the app's private files directory under the name the PC
			// sent; a missing file counts as a parse failure and leads to RELY_READXMLERROR.
			mParseResult = mEMailParseHandle.readXML(
					mContext.openFileInput(recFilename), "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mParseResult = false;
			Log.e(TAG, "Import==>解析XML出现 FileNotFoundException");
		}  
		
		
		if (mParseResult) { // 解析XML成功了
			// 获取account Mailbox Message集合
			List<ContentValues> accountList = mEMailParseHandle.getAccountList();
			List<ContentValues> mailboxList = mEMailParseHandle.getMailboxList();
			List<ContentValues> messageList = mEMailParseHandle.getMessageList();
			List<ContentValues> bodyList = mEMailParseHandle.getBodyList();
			List<ContentValues> hostauthList = mEMailParseHandle.getHostauthList();
			
			// 输出集合的大小
			Log.i(TAG, "accountList = " + accountList.size());
			Log.i(TAG, "hostauthList = " + hostauthList.size());
			Log.i(TAG, "mailboxList = " + mailboxList.size());
			Log.i(TAG, "messageList = " + messageList.size());
			Log.i(TAG, "bodyList = " + bodyList.size());
			
			// Progress is counted against every parsed message, but a message counts only once it
			// has been inserted under a matching mailbox and account.
			int total_emmail = messageList.size();
			int have_import = 0;
			
			Uri newaccount ;		//新的account的Uri
			Long new_account_id;	//新的account的ID,方便将来创建mailbox与message表
			Uri newhostauth;		
			Long new_hostauth_recv_id;	
			Long new_hostauth_send_id;
			Uri newmailbox;
			Long new_mailbox_id;
			Uri newmessage;
			Long new_message_id;
			Uri newbody;
			
			
			for (ContentValues old_account:accountList) {
				
				// The old ids must be read before "_id" is removed, because the nested loops match
				// child rows against these old values while the inserts use the new ones.
				Long old_account_id = old_account.getAsLong("_id");	
				Long old_hostauth_key_recv	= old_account.getAsLong("hostAuthKeyRecv");
				Long old_hostauth_key_send	= old_account.getAsLong("hostAuthKeySend");
				old_account.remove("_id");
				//导入HostAuth表
				for (ContentValues hostauth:hostauthList) {
					Log.i(TAG, "HOSTAUTH ID = " + hostauth.getAsLong("_id"));
					// Host-auth rows are inserted before the account so that the account row can
					// carry the new receive and send ids. Objects.equals lets a missing key (null)
					// compare without throwing. A row whose id equals the receive key takes this
					// first branch, so it is never checked against the send key.
					if (Objects.equals(old_hostauth_key_recv, hostauth.getAsLong("_id"))) {
						hostauth.remove("_id");
						Log.i(TAG, hostauth.keySet().toString());
						newhostauth = mContentResolver.insert(Uri.parse(URIhostauth), hostauth);
						// The new row id is the last path segment of the URI that insert returns,
						// so ".../hostauth/42" gives 42.
						new_hostauth_recv_id = Long.parseLong(newhostauth.getLastPathSegment());
						
						old_account.remove("hostAuthKeyRecv");
						old_account.put("hostAuthKeyRecv", new_hostauth_recv_id);
						Log.i(TAG, "新的hostauth_id ID = " + newhostauth.getLastPathSegment());
					}
					else if(Objects.equals(old_hostauth_key_send, hostauth.getAsLong("_id"))){
						hostauth.remove("_id");
						Log.i(TAG, hostauth.keySet().toString());
						newhostauth = mContentResolver.insert(Uri.parse(URIhostauth), hostauth);
						new_hostauth_send_id = Long.parseLong(newhostauth.getLastPathSegment());
						
						old_account.remove("hostAuthKeySend");
						old_account.put("hostAuthKeySend", new_hostauth_send_id);
						Log.i(TAG, "新的hostauth_id ID = " + newhostauth.getLastPathSegment());				
					}

				}
				
				//导入account表
				newaccount = mContentResolver.insert(Uri.parse(URIaccount), old_account);
				
				new_account_id = Long.parseLong(newaccount.getLastPathSegment());
				Log.i(TAG, "新的newaccount ID = " + newaccount.getLastPathSegment());
				
				//导入mailbox表
				for (ContentValues old_mailbox:mailboxList) {	
					Log.i(TAG, "Mailbox ID = " + old_mailbox.getAsLong("_id"));
					// Only mailboxes belonging to the current old account are inserted, with
					// accountKey rewritten to the new account id.
					if (Objects.equals(old_account_id, old_mailbox.getAsLong("accountKey"))) {
						Long old_mailbox_id = old_mailbox.getAsLong("_id");
						old_mailbox.remove("_id");
						old_mailbox.remove("accountKey");
						old_mailbox.put("accountKey", new_account_id);
						Log.i(TAG, old_mailbox.toString());
						newmailbox = mContentResolver.insert(Uri.parse(URImailbox), old_mailbox);
						new_mailbox_id = Long.parseLong(newmailbox.getLastPathSegment());
						Log.i(TAG, "新的newmailbox ID = " + newmailbox.getLastPathSegment());
						
						//导入message表
						for (ContentValues old_message:messageList) {
							// A message is inserted only when both its old mailbox key and old
							// account key match; both keys are then replaced with the new ids.
							if (Objects.equals(old_mailbox_id, old_message.getAsLong("mailboxKey")) && 
									Objects.equals(old_account_id, old_message.getAsLong("accountKey"))) {
								
								Long old_message_id = old_message.getAsLong("_id");

								old_message.remove("_id");
								old_message.remove("accountKey");
								old_message.remove("mailboxKey");
								old_message.put("accountKey", new_account_id);
								old_message.put("mailboxKey", new_mailbox_id);
								Log.i(TAG, old_message.toString());
								newmessage = mContentResolver.insert(Uri.parse(URImessage), old_message);
								new_message_id = Long.parseLong(newmessage.getLastPathSegment());
								
								// Bodies are linked by the old message id and re-pointed to the
								// new one; "_id" is dropped so the provider assigns a fresh id.
								for (ContentValues old_body:bodyList) {
									if (Objects.equals(old_message_id, old_body.getAsLong("messageKey"))) {
										old_body.remove("_id");
										old_body.put("messageKey", new_message_id);
										newbody = mContentResolver.insert(Uri.parse(URIbody), old_body);
										Long.parseLong(newbody.getLastPathSegment());
									}		
								}
								have_import++;
								Log.i(TAG, "have import = " + have_import);	//统计导入的数量,判断是否为最后一封
								Protocal packageToSend = new Protocal();
								// Each inserted message sends a RELY_OK progress packet. The one
								// whose count reaches the total carries the 4-byte "over" head
								// extension, so with 3 parsed messages the third reply does.
								if(have_import == total_emmail){
									Log.i(TAG, "hava import last email  ");
									String append = "over";
									byte[] b = append.getBytes();
									packageToSend.setAppend(b, b.length);
									packageToSend.setHeadLength((short)b.length);
								}
								else{
									packageToSend.setHeadLength((short)0);
									packageToSend.setAppend(new byte[0],0);
								}
								packageToSend.setVersion(work.getVersionShort());
								packageToSend.setMegId(work.getMegIdInt());
								packageToSend.setModule(work.getModuleShort());
								packageToSend.setCmd(work.getCmd());
								packageToSend.setRelyCode(RELY_OK);     			//如果成功了那么返回给PC的RelyCode就是0
								packageToSend.setBodyLength(0);
								SendToPC(packageToSend);
								
							}
						}
						
					}
				}

			}
			// With no parsed messages the loops send nothing, so a single "over" reply is sent
			// here to end the import.
			if (total_emmail == 0) {
				Protocal packageToSend = new Protocal();
				String append = "over";
				byte[] b = append.getBytes();
				packageToSend.setAppend(b, b.length);
				packageToSend.setHeadLength((short)b.length);
				packageToSend.setVersion(work.getVersionShort());
				packageToSend.setMegId(work.getMegIdInt());
				packageToSend.setModule(work.getModuleShort());
				packageToSend.setCmd(work.getCmd());
				packageToSend.setRelyCode(RELY_OK);
				packageToSend.setBodyLength(0);
				SendToPC(packageToSend);
			}
		} else {
			
			Log.e(TAG, "Import==>解析XML出错");
			Protocal packageToSend = new Protocal();
			packageToSend.setVersion(work.getVersionShort());// 可以发送您想要的值(long, int, shot等类型)
			packageToSend.setMegId(work.getMegIdInt());
			packageToSend.setModule(work.getModuleShort());
			packageToSend.setCmd(work.getCmd());
			packageToSend.setHeadLength((short) 0);
			packageToSend.setRelyCode(RELY_READXMLERROR);    // 读取XML失败,返回RelyCode为2
			packageToSend.setBodyLength(0);
			SendToPC(packageToSend);
			return false;
		}
		// Returning true only means that the XML parsed; the inserts report no status of their
		// own.
		return true;
	}
}
