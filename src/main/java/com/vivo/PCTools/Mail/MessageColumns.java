/*
 * Column-name constants for the email provider's message table; "_id", "mailboxKey" and
 * "accountKey" match the ContentValues keys EmailWorkerHandler reads and rewrites during import.
 */
package com.vivo.PCTools.Mail;

public interface MessageColumns{
		
		/**
		 * Interface fields are implicitly public, static and final, so the explicit static
		 * modifier changes nothing and callers use these as plain constants.
		 */
		static final String ID = "_id";
        static final String MAILBOX_KEY = "mailboxKey";
        static final String ACCOUNT_KEY = "accountKey";
        static final String FROM_LIST = "fromList";
        static final String TO_LIST = "toList"; 
        static final String CC_LIST = "ccList";
        static final String BCC_LIST = "bccList";
        static final String REPLY_TO_LIST = "replyToList";
        static final String SUBJECT = "subject";
        static final String DISPLAY_NAME = "displayName";
        static final String TIMESTAMP = "timeStamp";
        static final String FLAGS = "flags";
        static final String FLAG_READ = "flagRead";
        static final String FLAG_LOADED = "flagLoaded";
        static final String FLAG_FAVORITE = "flagFavorite";
        static final String FLAG_ATTACHMENT = "flagAttachment";
        static final String CLIENT_ID = "clientId";
        static final String MESSAGE_ID = "messageId";
        static final String SYNCSERVERID = "syncServerId";
        static final String SYNCSERVERTIMESTAMP = "syncServerTimeStamp";
        static final String SIZE = "size";
        static final String SNIPPET = "snippet";
        static final String PROTOCOL_SEARCH_INFO = "protocolSearchInfo";

        static final String MEETING_INFO = "meetingInfo";

}
