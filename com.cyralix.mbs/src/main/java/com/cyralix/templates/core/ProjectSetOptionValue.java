package com.cyralix.templates.core;

/**
 * Sets option values of a project made from a template. The RISC-V Target tab holds one, but calls none of
 * its members.
 */
public class ProjectSetOptionValue {
}
