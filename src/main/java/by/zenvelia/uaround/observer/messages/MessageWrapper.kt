package by.zenvelia.uaround.observer.messages

import by.zenvelia.uaround.entity.MessageUAround

/**
 * A common base that lets one stream carry several message event kinds, each holding its message.
 */
abstract class MessageWrapper(val messageUAround: MessageUAround)
