/*
 * Stand-in for the maker's jisp.base framework (not available): the base of the Info beans, kept in the HTTP session.
 */
package jisp.base;

import java.io.Serializable;

public abstract class AbstractInfo implements Serializable
{
}
