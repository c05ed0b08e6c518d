/** Part of the host stand-in: its own package, the loader and the driver live here. */
package standin;
