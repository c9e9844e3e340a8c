/*
 * Says whether a chooser target answers as a browser activity or as a service.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

enum TargetKind {
	Browser,
	Service
}
