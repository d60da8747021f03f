#!/usr/bin/env python3
"""Fails when aapt gave a resource of the app another id than the hand-written R.java.
usage: check-r-ids.py <hand-written R.java> <aapt's R.java for the app package> <res/values/public.xml>"""
import re, sys

FIELD = re.compile(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+);')


def ids(path):
    out = {}
    for cls, body in re.findall(r'public static final class (\w+)\s*\{(.*?)\n\s*\}', open(path).read(), flags=re.S):
        for name, val in FIELD.findall(body):
            out[(cls, name)] = int(val, 16)
    return out


hand, linked = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{t}/{n}: R.java {hand.get((t, n), 0):#x}, aapt {linked.get((t, n), 0):#x}'
       for t, n in sorted(set(hand) & set(linked)) if hand[(t, n)] != linked[(t, n)]]
for t, n in re.findall(r'<public type="(\w+)" name="([\w.]+)"', open(sys.argv[3]).read()):
    if (t, n.replace('.', '_')) not in hand:
        bad.append(f'{t}/{n}: pinned in public.xml but missing from R.java')
if bad:
    sys.exit('resource ids differ from R.java:\n  ' + '\n  '.join(bad))
print(f'check-r-ids: {len(set(hand) & set(linked))} app resources keep their R.java ids')
