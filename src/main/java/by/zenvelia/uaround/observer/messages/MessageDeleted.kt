package by.zenvelia.uaround.observer.messages

import by.zenvelia.uaround.entity.MessageUAround

/**
 * Emitted both by messageRemoved and by chatDeleted, so it carries both meanings.
 */
class MessageDeleted(messageUAround: MessageUAround) : MessageWrapper(messageUAround)
