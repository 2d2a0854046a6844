package com.vivo.transfer.entity;

/**
 * Base class of the message, group and group member entities.
 *
 */
public class Entity
{
}
