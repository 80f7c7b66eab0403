// Stand-in for the Easemob chat SDK message body base (com.easemob.chat.MessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
