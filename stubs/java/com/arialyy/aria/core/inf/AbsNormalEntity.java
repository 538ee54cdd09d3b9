// Stand-in for Aria's AbsNormalEntity, the base of its task entities (not served by any registry here).
package com.arialyy.aria.core.inf;

/**
 * The entity type a listener proxy names next to its task type. The stand-in keeps a task's data
 * in the task itself, so the entity carries nothing.
 */
public abstract class AbsNormalEntity {
}
