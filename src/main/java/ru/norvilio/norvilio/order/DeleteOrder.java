package ru.norvilio.norvilio.order;

/**
 * Gson body and answer of order/del/. It has no fields.
 */
public class DeleteOrder {
}
