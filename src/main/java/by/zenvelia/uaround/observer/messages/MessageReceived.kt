package by.zenvelia.uaround.observer.messages

import by.zenvelia.uaround.entity.MessageUAround

/**
 * Wrapper that messageReceived publishes on Observers.observerMessages.
 */
class MessageReceived(messageUAround: MessageUAround) : MessageWrapper(messageUAround)
