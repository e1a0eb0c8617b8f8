package com.prirara.chat.domain.entities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;

import com.prirara.chat.R;
import com.prirara.chat.common.Utils;
import com.prirara.chat.data.SharedPreferenceManager;
import com.prirara.chat.data.StaticDataRepository;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ThreadModel implements Parcelable {
    public static final int TUTORIAL_THREAD_ID = -200;

    public int threadId = -1;
    Context mContext;
    ArrayList<ContactModel> contacts = new ArrayList<>();
    String address;
    String phoneNumber;
    ArrayList<MessageModel> messages = new ArrayList<>();
    long date;
    private String snippet;
    private int snippetType = -1;
    private int searchId = -1;
    int unreadCounter;
    boolean isSelected;
    public static final Parcelable.Creator<ThreadModel> CREATOR = new Parcelable.Creator<ThreadModel>() {
        @Override
        public ThreadModel createFromParcel(Parcel in) {
            return new ThreadModel(in);
        }

        @Override
        public ThreadModel[] newArray(int size) {
            return new ThreadModel[size];
        }
    };
    private String contactUri;
    private int stackWeight;
    private String contactId;
    private int messageCount;

    boolean isMultiple;
    private ArrayList<MessageModel> backUpMessages = new ArrayList<>();
    boolean isBackground;
    private boolean messagesToBeAdded;

    public ThreadModel() {
        messages = new ArrayList<>();
    }

    public ThreadModel(Context context) {
        mContext = context;
        messages = new ArrayList<>();
    }

    public ThreadModel(Context context, Cursor c) {
        mContext = context;
        int threadIdColumn = c.getColumnIndex(Sms.THREAD_ID);
        int addressColumn = c.getColumnIndex(Sms.ADDRESS);
        int bodyColumn = c.getColumnIndex(Sms.BODY);
        int dateColumn = c.getColumnIndex(Sms.DATE);
        int idColumn = c.getColumnIndex(Sms._ID);


        threadId = c.getInt(threadIdColumn);
        phoneNumber = c.getString(addressColumn);
        snippet = c.getString(bodyColumn);
        date = c.getLong(dateColumn);
        if (StaticDataRepository.getInstance().getContactPermissionGranted()) {
            String[] contactNames = getContactDetails(mContext, phoneNumber);
            if (contactNames.length > 0 && contactNames[0] != null) {
                address = contactNames[0];
            }
            if (contactNames.length > 1 && contactNames[1] != null) {
                contactUri = contactNames[1];
            }
        }
        if (address == null) {
            address = phoneNumber;
        }
        searchId = c.getInt(idColumn);
        messages = new ArrayList<>();
    }

    public ThreadModel(Context mContext, MessageModel messageModel){
        this.mContext = mContext;
        this.threadId = messageModel.getThreadId();
        this.messages = new ArrayList<>();
        this.messages.add(messageModel);
        this.phoneNumber = messageModel.getSenderNumber();
        this.address = messageModel.getPersonName();
        this.contactUri = messageModel.getContactImage();
        this.contactId = messageModel.getContactId();
        this.snippet = messageModel.getText();
        this.snippetType = Sms.MESSAGE_TYPE_INBOX;
        this.date = new Date().getTime();
    }

    protected ThreadModel(Parcel in) {
        threadId = in.readInt();
        contacts = in.createTypedArrayList(ContactModel.CREATOR);
        address = in.readString();
        phoneNumber = in.readString();
        messages = in.createTypedArrayList(MessageModel.CREATOR);
        date = in.readLong();
        unreadCounter = in.readInt();
        isSelected = in.readByte() != 0;
        contactUri = in.readString();
        contactId = in.readString();
        snippet = in.readString();
        snippetType = in.readInt();
        messageCount = in.readInt();
        searchId = in.readInt();
        isMultiple = in.readByte() != 0;
        isBackground = in.readByte() != 0;
        messagesToBeAdded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(threadId);
        dest.writeTypedList(contacts);
        dest.writeString(address);
        dest.writeString(phoneNumber);
        dest.writeTypedList(messages);
        dest.writeLong(date);
        dest.writeInt(unreadCounter);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(contactUri);
        dest.writeString(contactId);
        dest.writeString(snippet);
        dest.writeInt(snippetType);
        dest.writeInt(messageCount);
        dest.writeInt(searchId);
        dest.writeByte((byte) (isMultiple ? 1 : 0));
        dest.writeByte((byte) (isBackground ? 1 : 0));
        dest.writeByte((byte) (messagesToBeAdded ? 1 : 0));
    }

    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public boolean isMultiple() {
        return isMultiple;
    }

    public int getSearchId() {
        return searchId;
    }

    public String[] getContactDetails(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return new String[]{};
        }
        String contactName = null;
        String contactImage = null;
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactCursor = context.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI}, null, null, null);
        if (contactCursor == null) {
            return new String[]{};
        }
        try {
            if (contactCursor.moveToFirst()) {
                contactName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                contactImage = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI));
            }
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return new String[]{contactName, contactImage};
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public int getThreadId() {
        return threadId;
    }

    public String getTitle() {
        return address;
    }

    public String getTime() {
        if (mContext != null) {
            return DateUtils.getRelativeTimeSpanString(mContext, date, false).toString();
        } else {
            return Utils.getRelativeDate(date);
        }
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactId() {
        return contactId;
    }

    public ArrayList<MessageModel> getMessages() {
        return messages;
    }

    public long getDate() {
        return date;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean equals(Object cmp) {
        if (!(cmp instanceof ThreadModel)) {
            return super.equals(cmp);
        }
        ThreadModel cmpThread = (ThreadModel) cmp;
        if (this.threadId == cmpThread.threadId) {
            return true;
        } else if (this.threadId == -1 && PhoneNumberUtils.compare(phoneNumber, cmpThread.phoneNumber)) {
            return true;
        }

        return super.equals(cmp);
    }

    public boolean areMessagesToBeAdded() {
        return messagesToBeAdded;
    }


    public static class ThreadComparator implements Comparator<ThreadModel> {
        public int compare(ThreadModel e1, ThreadModel e2) {
            if (e1.getDate() > e2.getDate()) {
                return -1;
            } else if (e1.getDate() < e2.getDate()) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippetType(int snippetType) {
        this.snippetType = snippetType;
    }

    public String getLastMessage(boolean needPrefix) {
        if (threadId == TUTORIAL_THREAD_ID){
            if (! SharedPreferenceManager.getInstance(mContext).isTutorialShown() && messages!=null && messages.size() > 1 ){
                return messages.get(messages.size()-1).getText();
            }
        }
        if (messages.size() == 0) {
            if (snippetType == -1) {
                return getFormattedSnippet();
            }
            String prefix = (snippetType != Sms.MESSAGE_TYPE_INBOX && !needPrefix) ? "You: " : "";
            return prefix + getFormattedSnippet();
        }
        MessageModel latestMsg = messages.get(0);
        String prefix = (latestMsg.getType() != Sms.MESSAGE_TYPE_INBOX && !needPrefix) ? "You: " : "";
        String lastMsg;
        if (latestMsg.isMms()) {
            String text = latestMsg.getText();
            if(text == null || text.isEmpty()) {
                text = "(No Subject)";
            }
            lastMsg = "\uD83D\uDCCE" + text;
        } else {
            if (latestMsg.isTileUrl()) {
                lastMsg = prefix + "shared a Magic Card";
            } else {
                lastMsg = prefix + latestMsg.getSmsBody();
            }
        }
        return lastMsg;
    }

    public String getFormattedSnippet() {
        if (Utils.isTileUrl(snippet)) {
            return "shared a Magic Card";
        } else {
            return snippet;
        }
    }

    public boolean needFastAnswers() {
        if (messages == null || messages.size() == 0) {
            return false;
        }
        MessageModel latestMsg = messages.get(0);
        return latestMsg.getType() == Sms.MESSAGE_TYPE_INBOX;
    }

    public String getSenderFirstLetter() {
        if (address == null || address.equals(phoneNumber) || address.trim().isEmpty()) {
            return "";
        }else {
            return address.substring(0, 1).toUpperCase();
        }
    }

    public int getColorIndex() {
        if (address == null || address.equals(phoneNumber) || address.trim().isEmpty()) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < address.length(); i++) {
            count += address.charAt(i);
        }
        int color;
        switch (count % 7) {
            case 0:
                color = R.color.avatar_color_0;
                break;
            case 1:
                color = R.color.avatar_color_1;
                break;
            case 2:
                color = R.color.avatar_color_2;
                break;
            case 3:
                color = R.color.avatar_color_3;
                break;
            case 4:
                color = R.color.avatar_color_4;
                break;
            case 5:
                color = R.color.avatar_color_5;
                break;
            case 6:
                color = R.color.avatar_color_6;
                break;
            default:
                color = 0;
                break;
        }
        return color;
    }

    public int getUnreadCount() {
        return unreadCounter;
    }


    public void incrementUnreadCount() {
        unreadCounter++;
    }


    public void addMessage(MessageModel messageModel) {
        messages.add(0, messageModel);
    }


    public void resetUnreadCounter() {
        unreadCounter = 0;
    }



    public String getMessage(int position) {
        return messages.get(position).getSmsBody();
    }

    // List position of the message, counting an extra row wherever the day changes between messages
    public int getPosition(MessageModel messageModel) {
        int index = -1;
        for (int i = 0; i <= messages.indexOf(messageModel); i++) {
            index++;
            if (i < messages.indexOf(messageModel) && !DateFormatter.isSameDay(messages.get(i + 1).getCreatedAt(), messages.get(i).getCreatedAt())) {
                index++;
            }
        }
        return index;
    }

    public ArrayList<MessageModel> getPreviousFiveMessages(MessageModel recentMsg) {
        ArrayList<MessageModel> messageList = new ArrayList<>();
        String recentText = recentMsg.getText();
        if (messages == null || recentText == null || recentText.isEmpty()) {
            return messageList;
        }
        int startIndex = messages.indexOf(recentMsg);
        if (startIndex < 0) {
            return messageList;
        }
        int startCount = 0;
        for (int i = startIndex; i < messages.size(); i++) {
            MessageModel currentMsg = messages.get(i);
            String currentText = currentMsg.getText();
            if (currentText != null && !currentText.isEmpty()) {
                messageList.add(currentMsg);
                startCount++;
                if (startCount == 5)
                    break;
            }
        }
        return messageList;
    }

    public ArrayList<MessageModel> getLastFiveMessages() {
        if (messages != null && messages.size() > 0) {
            return getPreviousFiveMessages(messages.get(0));
        }
        return new ArrayList<>();
    }

    public String getLastMessageId() {
        if (messages.size() == 0) {
            return "";
        }
        return messages.get(0).getId();
    }

    public String getLastMessage() {
        if (messages.size() == 0) {
            return snippet;
        }
        return messages.get(0).getSmsBody();
    }
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setUnreadCounter(int unreadCount) {
        unreadCounter = unreadCount;
    }

    public int getUnreadCounter() {
        return unreadCounter;
    }

    public String getSubtitle() {
        if (address != null && address.equals(phoneNumber)) {
            return "";
        } else {
            return phoneNumber;
        }
    }

    public boolean hasContactSaved() {
        return phoneNumber != null ? !phoneNumber.equals(address) : false;
    }

    public void addContacts(ContactModel contact) {
        contacts.add(contact);
    }

    public ArrayList<ContactModel> getContacts() {
        return contacts;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setMessagesToBeAdded(boolean messagesToBeAdded) {
        this.messagesToBeAdded = messagesToBeAdded;
    }

    public void setStackWeight(int pos) {
        stackWeight = pos;
    }


    public int getStackWeight() {
        return stackWeight;
    }

    public void removeMessage(String id, OnMessageRemoveListener removeListener) {

        int smsId = Integer.parseInt(id);
        for (int i = 0; i < messages.size(); i++) {

            MessageModel msg = messages.get(i);
            int id1 = msg.getMessageId();
            if (id1 == smsId) {
                messages.remove(i);
                if (msg.isUnread()) {
                    if (unreadCounter > 0) {
                        unreadCounter--;
                    }

                }
                removeListener.onRemove(msg.getId());
                i--;
            }
        }

    }

    public interface OnMessageRemoveListener {
        void onRemove(String id);
    }

    public String[] getUnreadIds() {
        if (messages == null) {
            return new String[]{};
        }
        Set<String> ids = new HashSet<>();
        for (MessageModel msg : messages) {
            if (msg.isUnread()) {
                if (msg.isMms()) {
                    ids.add("mms/" + msg.getMessageId());
                } else {
                    ids.add("sms/" + msg.getMessageId());
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    public void markMessageAsRead(String id) {
        for (MessageModel messageModel : messages) {
            if (id.equals("" + messageModel.getMessageId())) {
                messageModel.setUnread(false);
            }
        }
        if (unreadCounter > 0)
            unreadCounter--;
    }

    public ArrayList<MessageModel> getBackUpMessages() {
        return backUpMessages;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setContactUri(String uri) {
        this.contactUri = uri;
    }

    public String getContactUri() {
        return contactUri;
    }

    public IMessage.MessageStatus getLastMessageStatus() {
        if (messages.size() == 0) {
            return IMessage.MessageStatus.SUCCESS;
        }
        return messages.get(0).getStatus();
    }
}
