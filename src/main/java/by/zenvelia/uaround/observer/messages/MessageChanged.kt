package by.zenvelia.uaround.observer.messages

import by.zenvelia.uaround.entity.MessageUAround

/**
 * Tags a message as changed for subscribers of Observers.observerMessages.
 */
class MessageChanged(messageUAround: MessageUAround) : MessageWrapper(messageUAround)
