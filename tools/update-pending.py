#!/usr/bin/env python3
"""Recomputes the pom's pending list: the src/main/java files that don't compile yet.

Starts from an empty list and compiles the staged sources (mvn -B compile) again and again, each
time adding the files that the compiler reports errors in, until the staged build passes. A file
that compiles only once another pending file does stays pending. Run from the project root:
    python3 tools/update-pending.py
"""
import re, subprocess

START, END = '<!-- PENDING-START -->', '<!-- PENDING-END -->'
ERROR = re.compile(r'^\[ERROR\] (?:file://)?\S*?/staged-src/(\S+?\.(?:kt|java))[:\[]', re.M)


def write_pending(files):
    pom = open('pom.xml').read()
    a, b = pom.index(START) + len(START), pom.index(END)
    body = ''.join('\n                    <exclude>%s</exclude>' % f for f in sorted(files))
    open('pom.xml', 'w').write(pom[:a] + body + '\n                    ' + pom[b:])


pending = set()
while True:
    write_pending(pending)
    subprocess.run(['rm', '-rf', 'target/staged-src', 'target/classes/com/syrino'])
    run = subprocess.run(['mvn', '-B', 'compile'], capture_output=True, text=True)
    failed = set(ERROR.findall(run.stdout))
    print('pending %d, newly failing %d, exit %d' % (len(pending), len(failed), run.returncode), flush=True)
    if run.returncode == 0:
        break
    if not failed:
        print(run.stdout[-4000:])
        raise SystemExit('the build failed outside src/main/java')
    pending |= failed
